/*
 * Runs app startup: it checks connectivity, registers for push notifications, may show a first-run
 * guide, then works through a numbered chain of server requests before opening a home activity.
 * The int field requestType picks the step. requestConfiguration issues the request for that step,
 * and each callback sets the next value and calls it again, so the steps run 0 (upgrade check), 1
 * (theme), 2 (remembered login), 3 (go home). Results are stored in the BaseApplication singleton,
 * which goHome later reads to choose its destination. A login also starts an XMPP sign-in on a
 * background thread, alongside a timer that stops itself after 20 seconds.
 */
package com.evvovio.appplatform.common.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.evvovio.adssdk.bean.BaseResponse;
import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.bean.PushMsgsResult;
import com.evvovio.appplatform.common.bean.ThemeResult;
import com.evvovio.appplatform.common.bean.UserInfo;
import com.evvovio.appplatform.common.bean.UserResult;
import com.evvovio.appplatform.common.bean.Version;
import com.evvovio.appplatform.common.service.DownLoadService;
import com.evvovio.appplatform.common.utils.SharedPreferencesUtils;
import com.evvovio.appplatform.common.utils.Utils;
import com.evvovio.appplatform.common.view.AppGuideLayout;
import com.evvovio.appplatform.common.view.AppGuideLayout.OnSkipGuideListenter;
import com.evvovio.appplatform.common.view.CustomDialog;
import com.evvovio.appplatform.communication.manage.XmppConnectionManager;
import com.evvovio.appplatform.communication.manage.XmppService;
import com.evvovio.framework.cachefoundation.http.VolleyHttpClient;
import com.evvovio.framework.volley.Response.CacheListener;
import com.evvovio.framework.volley.Response.ErrorListener;
import com.evvovio.framework.volley.Response.Listener;
import com.evvovio.framework.volley.VolleyError;
import com.evvovio.txds.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity passes itself as a listener only for the step 2 login request; the other requests
 * use anonymous listeners.
 */
public class SplashActivity extends Activity implements CacheListener<Object>,
		Listener<Object>, ErrorListener {

	/**
	 * Current step of the startup chain: 0 upgrade check, 1 theme, 2 remembered login, 3 go home.
	 * Any other value makes requestConfiguration and response do nothing.
	 */
	public int requestType;

	private VolleyHttpClient volleyHttpClient;
	/**
	 * Set once a cached theme response has arrived, so the later network response or error for
	 * that same request does not advance the chain a second time.
	 */
	private boolean haveCache = false;
	/**
	 * Timer started by login. onDestroy stops it and then nulls this field, which the timer's own
	 * run loop also reads.
	 */
	private ConnectionOutTimeProcess mLoginOutTimeProcess;
	private FrameLayout container;
	private AppGuideLayout guideLayout;
	private ProgressBar bar;

	@Override
	public void onCacheResponse(Object response) {
		// Cached results go to the same step handler as network results.
		this.response(response);

	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_splash);
		BaseApplication.getInstance().setmContext(this);
		// The SDK broadcast receiver is registered only when a map API key string is set.
		// Otherwise mReceiver stays null, which onDestroy checks before unregistering.
		if (!getResources().getString(R.string.baidu_map_apikey).isEmpty()) {
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction("permission check error");
			iFilter.addAction("network error");

			mReceiver = new SDKReceiver();
			registerReceiver(mReceiver, iFilter);
		}
		mLoginOutTimeProcess = new ConnectionOutTimeProcess();
		// 判断网络
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active. A dialog then offers exit
		// or settings, and push binding, the guide and all requests are skipped. Both buttons end
		// the process with System.exit(0); the settings button first launches the system settings
		// screen.
		if (activeNetInfo == null) {
			new CustomDialog.Builder(this).setTitle(R.string.net_msg)
					.setMessage(getString(R.string.no_net))
					.setNegativeButton(R.string.exit_app, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 退出程序
							System.exit(0);
						}
					})
					.setPositiveButton(R.string.set_internet,
							new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 跳转到设置界面
									Intent i = new Intent(
											android.provider.Settings.ACTION_SETTINGS);
									startActivity(i);
									System.exit(0);
								}
							}).create().show();
			return;
		}
		// Starts the chain at the upgrade check. bar must be assigned before guide(), which makes
		// it visible.
		requestType = 0;

		bar = (ProgressBar) findViewById(R.id.splash_bar);
		bindPushService();
		guide();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLoginOutTimeProcess != null) {
			mLoginOutTimeProcess.stop();
			mLoginOutTimeProcess = null;
		}
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Only the step 2 login request uses this listener, so a login error skips straight to
		// goHome.
		this.goHome();
	}

	@Override
	public void onResponse(Object response) {
		this.response(response);
	}

	@SuppressLint("NewApi")
	public void requestConfiguration() {
		// Each call issues one request for the current requestType. Callbacks advance the field
		// and call this method again, so the whole chain runs through repeated calls rather than a
		// loop.
		volleyHttpClient = BaseApplication.getInstance()
				.getVolleyHttpClient();
		String url;
		Map<String, String> params;
		int version;
		switch (requestType) {
		case 0:
			// Step 0 sends the installed version code and the app token. A failed check moves on
			// to theme loading instead of stopping. Cached results for this step are ignored, so
			// only a live response reaches sucess.
			version = Utils.getVersionByPackage(this, this.getPackageName());
			params = new HashMap<String, String>();
			url = Utils.createServerUrl("/index.php?g=Api&m=WapIndex&a=checkUpgrade");
			params.put("appVersion", String.valueOf(version));
			params.put("token", BaseApplication.getInstance().getmToken());
			volleyHttpClient.get(url, Version.class, new Listener<Object>() {

				@Override
				public void onResponse(Object response) {
					sucess(response);
				}

			}, new CacheListener<Object>() {

				@Override
				public void onCacheResponse(Object response) {
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					requestType = 1;
					requestConfiguration();
				}
			}, params);
			break;
		case 1:
			// Step 1 sends the token from a string resource, not the application's stored token.
			url = Utils.createServerUrl("/index.php?g=Api&m=WapIndex&a=getAppThemeV5");
			params = new HashMap<String, String>();
			params.put("token", getString(R.string.Token));
			volleyHttpClient.get(url, ThemeResult.class,
					new Listener<Object>() {

						@Override
						public void onResponse(Object response) {
							ThemeResult result = (ThemeResult) response;
							BaseApplication.getInstance().setThemeStyle(
									result.getThemeInfo());
							BaseApplication.getInstance().setCarStory(
									result.getCarStory());
							// If a cached copy already advanced the chain, the fresh result only
							// refreshes the stored theme and story.
							if (!haveCache) {
								requestType = 2;
								requestConfiguration();
							}
						}
					}, new CacheListener<Object>() {

						@Override
						public void onCacheResponse(Object response) {
							haveCache = true;
							ThemeResult result = (ThemeResult) response;
							BaseApplication.getInstance().setThemeStyle(
									result.getThemeInfo());
							BaseApplication.getInstance().setCarStory(
									result.getCarStory());
							requestType = 2;
							requestConfiguration();
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// An error after a cached theme has already advanced the chain is
							// ignored. With no cache, the chain ends and goes home with whatever
							// theme is stored.
							if (!haveCache) {
								goHome();
							}
						}
					}, params);
			break;
		case 2:
			// Step 2 logs in only if the user chose to be remembered; otherwise it jumps to step
			// 3.
			boolean isRemember = SharedPreferencesUtils.getInstance(
					SplashActivity.this).getValueByKey(
					"STORE_LOGIN_REMEMBER", false);
			if (isRemember) {
				url = Utils.createServerUrl("/index.php?g=Api&m=Usercenter&a=mall_login");
				params = new HashMap<String, String>();
				String username = SharedPreferencesUtils.getInstance(this)
						.getValueByKey("STORE_LOGIN_USERNAME", "");
				// 记住的是密码的 32 位 md5，不是密码本身
				String password = SharedPreferencesUtils.getInstance(this)
						.getValueByKey("STORE_LOGIN_PASSWORD", "");

				params.put("token", BaseApplication.getInstance().getmToken());
				params.put("username", username);
				params.put("password", password);
				params.put("version", "1");
				// Uses the uncached request with this activity as listener, so the result reaches
				// response() while requestType is still 2.
				volleyHttpClient.getWithoutCache(url, UserResult.class, null,
						this, null, this, params);
				// xmppLogin
				String userid = Utils.resetUserName(username);
				login(userid, password);
			} else {
				requestType = 3;
				requestConfiguration();
			}
			break;
		case 3:
			goHome();
			break;
		default:
			break;
		}
	}

	/**
	 * Only step 2 has work here: it stores the logged-in user, shows a welcome toast with the
	 * username and advances to step 3. A response arriving at any other step is dropped.
	 */
	public void response(Object response) {
		switch (requestType) {
		case 2:// 登陆
			UserResult result = (UserResult) response;
			UserInfo userInfo = result.getUserInfo();
			BaseApplication.getInstance().setUser(userInfo);
			String loginMsg = this.getString(R.string.user_login_success,
					userInfo.getUsername());
			Toast.makeText(SplashActivity.this, loginMsg, Toast.LENGTH_SHORT)
					.show();

			requestType = 3;
			requestConfiguration();

			break;
		default:
			break;
		}
	}

	// 测试get 请求
	private void getMsgList(String num, String time) {
		// Requests a message list with the given count and time, and only prints the result; the
		// cache and error callbacks do nothing.
		VolleyHttpClient volleyHttpClient = BaseApplication.getInstance()
				.getVolleyHttpClient();

		String url = "";

		url = Utils
				.createServerUrl("/app/api_cs/pushmsg.php?action=getmsglist");

		Map<String, String> params = new HashMap<String, String>();
		params.put("num", num);
		params.put("time", time);

		volleyHttpClient.get(url, PushMsgsResult.class, new Listener<Object>() {
			@Override
			public void onResponse(Object response) {
				PushMsgsResult result = (PushMsgsResult) response;
				System.out.println(result.getPushmsgs().toString());
			}
		}, new CacheListener<Object>() {

			@Override
			public void onCacheResponse(Object response) {

			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}, params);

	}

	/**
	 * After finish() the activity reports that it is finishing, so a second call from an
	 * overlapping callback does nothing.
	 */
	private void goHome() {
		if (!isFinishing()) {
			Intent intent = null;
			// The alternate home activity is used only when a theme is loaded and its home style
			// equals that key. A null theme or any other style falls back to HomeActivity.
			if (BaseApplication.getInstance().getThemeStyle() != null
					&& BaseApplication
							.getInstance()
							.getThemeStyle()
							.getHomeStyle()
							.equals("home_modlue_netease")) {
				intent = Utils.intentEPortal(this,
						"com.evvovio.appplatform.common.ui.netease.NetEaseActivity");
			} else
				intent = Utils.intentEPortal(this,
						"com.evvovio.appplatform.common.ui.HomeActivity");
			// The splash finishes even when no intent or no component was produced, in which case
			// no activity starts.
			if (intent != null && intent.getComponent() != null)
				startActivity(intent);
			finish();
		}
	}

	/**
	 * Stores the version info and parses newVersion as an integer. A value of 0 means no upgrade
	 * and goes to step 1; any other value asks the user first. Both dialog buttons also continue
	 * to step 1, so the upgrade prompt never ends startup.
	 */
	public void sucess(Object response) {
		final Version version = (Version) response;
		BaseApplication.getInstance().setVersion(version);
		int newVersion = Integer.valueOf(version.getNewVersion());
		if (newVersion == 0) {
			requestType = 1;
			requestConfiguration();
		} else {
			new CustomDialog.Builder(SplashActivity.this)
					.setTitle(R.string.version_check_hint)
					.setMessage(getString(R.string.version_dialog_tips))
					.setNegativeButton(R.string.version_update_cancel,
							new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									requestType = 1;
									requestConfiguration();
								}
							})
					.setPositiveButton(R.string.version_update_confirm,
							new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The download service starts only when external storage is
									// mounted and the service is not already running; otherwise a
									// toast explains why. Step 1 follows in every case.
									if (Environment.MEDIA_MOUNTED
											.equals(Environment
													.getExternalStorageState())) {
										Intent downLoad = Utils.intentEPortal(
												SplashActivity.this,
												DownLoadService.class
														.getCanonicalName());
										if (downLoad != null
												&& downLoad.getComponent() != null) {
											downLoad.putExtra("apk_url",
													version.getDownloadurl());
											if (DownLoadService.isServiceRunning(
													SplashActivity.this,
													DownLoadService
															.getClassName())) {
												Toast.makeText(
														SplashActivity.this,
														getString(R.string.download_new_version),
														Toast.LENGTH_SHORT)
														.show();
											} else {
												startService(downLoad);
											}
										}

									} else {
										Toast.makeText(SplashActivity.this,
												getString(R.string.no_exist_sd),
												Toast.LENGTH_SHORT).show();

									}
									requestType = 1;
									requestConfiguration();
								}
							}).create().show();
		}

	}

	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class SDKReceiver extends BroadcastReceiver {
		/**
		 * Shows a toast for the two actions registered in onCreate; any other action is only
		 * logged.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			Log.d("s", "action: " + s);
			if (s.equals("permission check error")) {
				Toast.makeText(SplashActivity.this,
						getString(R.string.key_error), Toast.LENGTH_SHORT)
						.show();
			} else if (s.equals("network error")) {
				Toast.makeText(SplashActivity.this,
						getString(R.string.login_net), Toast.LENGTH_SHORT)
						.show();

			}
		}
	}

	/**
	 * Null unless a map API key is set; onDestroy unregisters only when it is set.
	 */
	private SDKReceiver mReceiver;

	/**
	 * Starts the timeout timer unless it is already running, then runs the XMPP login on a new
	 * thread so the network call stays off the UI thread. On success it adds a roster entry built
	 * from the app token plus a fixed suffix, and if that succeeds it records the account as the
	 * log id.
	 */
	private void login(final String account, final String pwd) {
		if (mLoginOutTimeProcess != null && !mLoginOutTimeProcess.running)
			mLoginOutTimeProcess.start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (XmppConnectionManager.getInstance().login(account, pwd)) {
					String JID = BaseApplication.getInstance().getmToken()
							+ "@merchants";
					if (XmppService.addUser(XmppConnectionManager.getInstance()
							.getConnection().getRoster(), JID, BaseApplication
							.getInstance().getmToken())) {
						BaseApplication.getInstance().setLogId(account);
					}
				}
			}
		}).start();
	}

	/**
	 * The guide shows only on first launch and only when the guidepager assets folder lists files.
	 * Showing it clears the first-entry flag at once, so it never appears again even if the app is
	 * killed mid-guide. Requests start when the user skips the guide, or immediately otherwise.
	 * For example, on a first launch with an empty folder the flag stays true and requests start
	 * now.
	 */
	private void guide() {
		boolean isFirstEntry = SharedPreferencesUtils
				.getInstance(SplashActivity.this).getValueByKey(
						"ISFISRTENTRY", true);
		String[] files = null;
		boolean isPic = false;
		try {
			files = this.getAssets().list("guidepager");
			if (files != null && files.length > 0)
				isPic = true;
		} catch (IOException e) {
			isPic = false;
		}
		if (isFirstEntry && isPic) {
			SharedPreferencesUtils
					.getInstance(SplashActivity.this)
					.put("ISFISRTENTRY", false,
							false);
			container = (FrameLayout) findViewById(R.id.splash_guide);
			guideLayout = new AppGuideLayout(this);
			container.addView(guideLayout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			guideLayout
					.setOnSkipGuideListenter(new OnSkipGuideListenter() {

						@Override
						public void onskip() {
							guideLayout.setVisibility(View.GONE);
							bar.setVisibility(View.VISIBLE);
							requestConfiguration();

						}
					});
		} else {
			bar.setVisibility(View.VISIBLE);
			requestConfiguration();
		}
	}

	/**
	 * 上传设备Id和用户id到服务器
	 */
	private void uploadDevice() {
		// Posts a fixed user id and device type 0 with the app token. The outcome is only printed.
		VolleyHttpClient volleyHttpClient = BaseApplication.getInstance()
				.getVolleyHttpClient();

		String url = "";

		url = Utils
				.createServerUrl("/index.php?g=Api&m=BaiduPush&a=pushSetUser");

		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", "3760069585918699328");
		params.put("devicetype", "0");
		params.put("token", BaseApplication.getInstance().getmToken());

		volleyHttpClient.post(url, BaseResponse.class, null, params,
				new Listener<Object>() {
					@Override
					public void onResponse(Object res) {
						System.out.println("成功");
					}
				}, new CacheListener<Object>() {

					@Override
					public void onCacheResponse(Object response) {

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("失败");
					}
				}, false);
	}

	/**
	 * Polls on its own thread every 10 ms and, once more than 20000 ms have passed since start(),
	 * clears running, which ends the loop. The volatile flag is how the activity and this thread
	 * share the stop signal.
	 */
	class ConnectionOutTimeProcess implements Runnable {
		public volatile boolean running = false;
		private Thread thread = null;
		private long startTime = 0;

		public void start() {
			try {
				thread = new Thread(this);
				running = true;
				startTime = System.currentTimeMillis();
				thread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Clearing running ends the polling loop at its next check. The thread is dropped rather
		 * than interrupted, so one more 10 ms sleep may still finish.
		 */
		public void stop() {
			try {
				running = false;
				thread = null;
				startTime = 0;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			while (running) {
				long time = System.currentTimeMillis() - startTime;
				// Example: started at time t, at t+20010 the elapsed time exceeds 20000, so the
				// timer stops itself through the activity's field.
				if (time > 20000) {
					if (mLoginOutTimeProcess != null
							&& mLoginOutTimeProcess.running) {
						mLoginOutTimeProcess.stop();
					}
				}
				try {
					Thread.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Push work is started only when the helper reports no existing binding, using the api_key
	 * meta-data value. The custom notification style is registered on every call.
	 */
	public void bindPushService() {
		
		if (!com.evvovio.appplatform.common.push.Utils.hasBind(this)) {
			Log.i("SplashActivity", "设置绑定服务");
			PushManager.startWork(this, PushConstants.LOGIN_TYPE_API_KEY,
					com.evvovio.appplatform.common.push.Utils.getMetaValue((SplashActivity.this), "api_key"));
		}
		
		// Notifications built with builder id 1 use this custom layout, are cancelled when tapped,
		// and play the default sound and vibration.
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
			     R.layout.notification_custom_builder,
			     R.id.notification_icon, 
			     R.id.notification_title,
			     R.id.notification_text);
			cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
			cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
			cBuilder.setStatusbarIcon(R.drawable.ic_launcher);
			cBuilder.setLayoutDrawable(R.drawable.ic_launcher);
			// 推送高级设置，通知栏样式设置为自定义的Builder
			PushManager.setNotificationBuilder(this, 1, cBuilder);
	}

}

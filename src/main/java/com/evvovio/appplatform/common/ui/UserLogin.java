/*
 * Signs the user in on an Android login screen, either with an account and password or with a
 * wechat ID held in BaseApplication. On a login tap, onClick checks the fields and saves the
 * username and the remember flag to shared preferences. It then sends an HTTP login whose answer
 * comes back in onResponse or onErrorResponse. When no log ID is held, it also starts an XMPP
 * login on a worker thread, watched by a 20-second timeout thread, and both report to mHandler on
 * the main thread. wechatRLogin posts the stored wechat ID and is reached from the OPENID extra in
 * onCreate, from results 101 and 102, or from a timer that polls each second for the ID.
 */
package com.evvovio.appplatform.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.bean.UserInfo;
import com.evvovio.appplatform.common.bean.UserResult;
import com.evvovio.appplatform.common.bean.WechatLoginResult;
import com.evvovio.appplatform.common.utils.SharedPreferencesUtils;
import com.evvovio.appplatform.common.utils.Utils;
import com.evvovio.appplatform.communication.manage.XmppConnectionManager;
import com.evvovio.appplatform.communication.manage.XmppService;
import com.evvovio.framework.cachefoundation.http.VolleyHttpClient;
import com.evvovio.framework.volley.Response;
import com.evvovio.framework.volley.VolleyError;
import com.evvovio.txds.R;
import com.evvovio.txds.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户登录
 */
public class UserLogin extends BaseActivity implements
		Response.Listener<Object>, Response.ErrorListener  {

	/**
	 * Message codes for mHandler: the timeout thread posts LOGIN_OUT_TIME, and the XMPP login
	 * thread posts SUCCESS or FAIL.
	 */
	private static final int LOGIN_OUT_TIME = 0;

	private static final int SUCCESS = 1;
	private static final int FAIL = 2;
	
	/**
	 * Set on each login tap, so onResponse can pass this account to the registration screen when
	 * the server asks for verification.
	 */
	private String username;
	
	private final VolleyHttpClient volleyHttpClient = BaseApplication
			.getInstance().getVolleyHttpClient();
	private TextView retrievePassword;//找回密码
	private CheckBox registCheck;
	private LinearLayout linear;
	private RelativeLayout thirdLoginLayout;//第三方登录layout
	// 用户名
	private EditText user;
	private ImageView wechatLogin;
	// 密码
	private EditText pass;
	/**
	 * Polls for a wechat ID after an activity result other than 101 or 102; it is cancelled on the
	 * first hit or in onDestroy.
	 */
	private Timer timer;
	// 清除IDEditText的显示Button
	private Button idClear;
	// 清除口令EditText的显示Button
	private Button txtClear;
	// 登录按钮
	private Button buttonLand;

	// 关闭输入法 
	public void closeInput() {
		InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Must run after setContentView. It fills the fields from preferences, wires the clear buttons
	 * and the wechat button, and creates the timeout watcher that login() starts.
	 */
	public void initializeView() {
		// 设置左边按钮
		setLeftButton();
		setTitleText(R.string.userland_title);
		setTitleRightText(R.string.register);

		// 记住我
		linear = (LinearLayout) findViewById(R.id.userland_linear);
		registCheck = (CheckBox) findViewById(R.id.regist_check);
		//找回密码
		retrievePassword = (TextView) findViewById(R.id.retrieve_password);
		retrievePassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		retrievePassword.setOnClickListener(this);
		linear.setVisibility(View.VISIBLE);

		// 用户名
		user = (EditText) findViewById(R.id.userland_user);
		// This local only prefills the field; the field of the same name is set later, on the
		// login tap.
		String username = SharedPreferencesUtils.getInstance(this)
				.getValueByKey("STORE_LOGIN_USERNAME", "");
		user.setText(username);
		// 密码
		pass = (EditText) findViewById(R.id.userland_pass);
		// 清除IDEditText的显示Button
		idClear = (Button) findViewById(R.id.userland_id_clear);
		// 清除口令EditText的显示Button
		txtClear = (Button) findViewById(R.id.userland_txt_clear);
		// 为idEditText设置清除按钮
		Utils.relationEditTextClear(user, idClear);
		// 为txtEditText设置清除按钮
		Utils.relationEditTextClear(pass, txtClear);
		// 登录
		buttonLand = (Button) findViewById(R.id.userland_button_land);
		buttonLand.setOnClickListener(this);
		//微信login
		wechatLogin = (ImageView)findViewById(R.id.wechat_login);
		thirdLoginLayout = (RelativeLayout)findViewById(R.id.third_login_layout);
		thirdLoginLayout.setVisibility(View.VISIBLE);
		wechatLogin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
	    		// Resets the wechat login flag before opening WXEntryActivity with request code 2;
	    		// its outcome returns through onActivityResult.
	    		BaseApplication.getInstance().setmWXLoginIdentification(false);
				Intent intent = new Intent(UserLogin.this,
						WXEntryActivity.class);
				startActivityForResult(intent, 2);
			}
			
		});
		
		// Restores the check box from the stored flag, which reads as false when it was never
		// saved.
		boolean isRemember = SharedPreferencesUtils.getInstance(this)
				.getValueByKey("STORE_LOGIN_REMEMBER", false);
		if (isRemember) {
			registCheck.setChecked(true);
		} else {
			registCheck.setChecked(false);
		}
		// Clear buttons show only for fields that hold text, because the username may already be
		// prefilled here.
		if(Utils.veiwIsNull(pass)){
			txtClear.setVisibility(View.GONE);
		}else{
			txtClear.setVisibility(View.VISIBLE);
		}
		if(Utils.veiwIsNull(user)){
			idClear.setVisibility(View.GONE);
		}else{
			idClear.setVisibility(View.VISIBLE);
		}
		
		mLoginOutTimeProcess = new ConnectionOutTimeProcess();

	}
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent intent) {
		System.out.println("requestCode" + requestCode);
		System.out.println("resultCode" + resultCode);

		// Branches on the result code, not the request code. For 101 and 102 it logs in at once if
		// an ID is present. Any other code, such as RESULT_OK (-1) or RESULT_CANCELED (0), falls
		// to the polling timer.
		switch (resultCode) {
		case 101:
			// 已有微信ID时直接微信登录
			if(BaseApplication.getInstance().getWechatid() != null
					&& !BaseApplication.getInstance().getWechatid().isEmpty()){
				wechatRLogin();
			}else{
				this.showToast("无法获取微信ID");
			}

			break;
		case 102:
			// 已有微信ID时直接微信登录
			if(BaseApplication.getInstance().getWechatid() != null
					&& !BaseApplication.getInstance().getWechatid().isEmpty()){
				wechatRLogin();
			}else{
				this.showToast("无法获取微信ID");
			}
			
			break;
		default:
			// Cancels any earlier poll so that only one timer runs at a time.
			if (timer != null)
				timer.cancel();
			timer = new Timer();

			// Created on the main thread, so wechatRLogin runs there. The timer null check stops a
			// second queued message from logging in again after the first one cancelled the timer.
			Handler handler = new Handler() {
				public void handleMessage(Message message) {
					if (message.what == 1) {
						if (UserLogin.this.timer != null) {
							wechatRLogin();
							UserLogin.this.timer.cancel();
							UserLogin.this.timer = null;
						}
					}
					super.handleMessage(message);
				}
			};
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer thread and posts what=1 on every tick while an ID is
					// present, until the handler cancels the timer.
					if(BaseApplication.getInstance().getWechatid() != null
							&& !BaseApplication.getInstance().getWechatid().isEmpty()){
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				}
			};
			// Checks run at 1 s, 2 s, 3 s and so on after the result arrives.
			timer.schedule(task, 1000, 1000); // 1s后启动任务，每隔1s执行一次
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.retrieve_password: {//忘记密码
			this.startActivity(new Intent(UserLogin.this,ForgotPasswordActivity.class));
			break;
		}
		case R.id.tv_title_right: {
			// 注册
			Intent intent =  Utils.intentEPortal(UserLogin.this, "com.evvovio.appplatform.common.ui.UserRegistActivity");
				if (intent != null && intent.getComponent() != null) {
					startActivityForResult(intent, 1);
				}
			break;
		}
		case R.id.userland_button_land: {
			// 登录
			// 关闭输入法
			closeInput();
			// Values are trimmed, so a field holding only spaces counts as empty and is rejected
			// below.
			String username = user.getText().toString().trim();
			String pwd = pass.getText().toString().trim();
			this.username = username;
			if (TextUtils.isEmpty(username)) {
				 this.showToast(R.string.login_accountId);
				return;
			}
			if (TextUtils.isEmpty(pwd)) {
				 this.showToast(R.string.login_userpwd);
				return;
			}
			// 存储用户名
			SharedPreferencesUtils.getInstance(this).put(
					"STORE_LOGIN_USERNAME", username, false);
			// 存储是否记住密码
			if (registCheck.isChecked()) {
				SharedPreferencesUtils.getInstance(this).put(
						"STORE_LOGIN_REMEMBER", true, false);
				SharedPreferencesUtils.getInstance(this).put(
						"STORE_LOGIN_PASSWORD", Utils.get32MD5Str(pwd), false);
			} else {
				SharedPreferencesUtils.getInstance(this).put(
						"STORE_LOGIN_REMEMBER", false, false);
			}
			// 请求数据
			super.showProgress();

			String url = Utils
					.createServerUrl("/index.php?g=Api&m=Usercenter&a=mall_loginV2");
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", BaseApplication.getInstance().getmToken());
			params.put("username", username);
			// The same MD5 form that is saved in preferences when the remember box is checked.
			params.put("password", Utils.get32MD5Str(pwd)); // 密码使用32位md5加密
			params.put("version", "1");
			volleyHttpClient.getWithoutCache(url, UserResult.class, null, this,
					null, this, params);
			
			// The XMPP login runs only while no log ID is held. onCreate clears the ID, so the
			// first tap connects, and a successful XMPP login sets it so later taps skip this.
			if (Utils.isEmpty(BaseApplication.getInstance().getLogId()))
				login(Utils.resetUserName(username), pwd);
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * 连接Xmpp
	 */
	private void login(final String account, final String pwd) {
		// Starts the 20-second watcher unless it is already running, then logs in off the main
		// thread.
		if (mLoginOutTimeProcess != null && !mLoginOutTimeProcess.running)
			mLoginOutTimeProcess.start();
		new Thread(new Runnable() {
			public void run() {
				// login() receives the raw password and hashes it here, so XMPP gets the same MD5
				// value as the HTTP login.
				String pwdUp = Utils.get32MD5Str(pwd);
				boolean loginSuccess = XmppConnectionManager.getInstance().login(account,pwdUp);
				if (loginSuccess) {
					/** 1:处理一次联系人的添加 **/
					String jid = BaseApplication.getInstance().getmToken()+"@merchants";
					
					// 将商家添加为联系人
					boolean result = XmppService.addUser(
							XmppConnectionManager.getInstance().getConnection().getRoster(), jid, 
							BaseApplication.getInstance().getmToken());
					if(result) {
						// Once set, onResume will close this screen and onClick will skip the XMPP
						// login.
						BaseApplication.getInstance().setLogId(account);
						mHandler.sendEmptyMessage(SUCCESS);
					} else {
						mHandler.sendEmptyMessage(FAIL);
					}
				} else {
					mHandler.sendEmptyMessage(FAIL);
				}
			}
		}).start();
	}

	/**
	 * Created with the activity on the main thread, so toasts and progress changes here run on the
	 * UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// On timeout it stops the watcher, drops the XMPP connection and reports failure.
			case LOGIN_OUT_TIME:
				if (mLoginOutTimeProcess != null
						&& mLoginOutTimeProcess.running)
					mLoginOutTimeProcess.stop();
				XmppConnectionManager.getInstance().disconnect(true);
				showToast(R.string.net_xmpp_login_fail);
				UserLogin.this.cancelProgress();
				break;
			case SUCCESS:
				if (mLoginOutTimeProcess != null)
					mLoginOutTimeProcess.stop();
				UserLogin.this.cancelProgress();
				UserLogin.this
						.showToast(R.string.xmpp_login_success);
				break;
			case FAIL:
				if (mLoginOutTimeProcess != null)
					mLoginOutTimeProcess.stop();
				UserLogin.this.cancelProgress();
				UserLogin.this
						.showToast(R.string.xmpp_login_fail);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Null after onDestroy, which login() and mHandler check before use.
	 */
	private ConnectionOutTimeProcess mLoginOutTimeProcess;

	class ConnectionOutTimeProcess implements Runnable {

		/**
		 * Volatile because the main thread writes it while the watcher thread reads it in its
		 * loop.
		 */
		public volatile boolean running = false;
		private long startTime = 0;
		private Thread thread = null;

		public void run() {
			while (running) {
				// Checks every 10 ms. If started at time t, LOGIN_OUT_TIME is sent on each loop
				// from t+20001 ms until running turns false, which the LOGIN_OUT_TIME case in
				// mHandler does on the first message.
				if ((System.currentTimeMillis() - startTime) > 20000L) {
					mHandler.sendEmptyMessage(LOGIN_OUT_TIME);
				}
				try {
					Thread.sleep(10);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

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
		 * Only clears the flag and does not interrupt the thread; the loop ends after its current
		 * 10 ms sleep.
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
	}

	@Override
	protected void onDestroy() {
		// Clears all WebView cookies when the screen closes. The CookieSyncManager instance is
		// created first, as older Android versions need before CookieManager is used.
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();
		super.onDestroy();
		// Stops the watcher and the poll timer so neither keeps running after the activity is
		// gone.
		if (mLoginOutTimeProcess != null) {
			mLoginOutTimeProcess.stop();
			mLoginOutTimeProcess = null;
		}
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		cancelProgress();
		// Utils.error turns the status and message into the text that is shown.
		String msg = Utils.error(error.mStatus, this, error.message);
		showToast(msg);
	}

	@Override
	public void onResponse(Object response) {
		cancelProgress();
		UserResult result = (UserResult) response;
		// A value of 1 opens registration with the typed username in "needVerification" and keeps
		// this screen open. Otherwise it stores the user, flags the menus for refresh and closes.
		if (result.getIsVerification() == 1) {
			showToast("帐号需要验证");
			Intent intent = new Intent(UserLogin.this, 
					UserRegistActivity.class);
			intent.putExtra("needVerification", username);
			startActivity(intent);
		} else {
			UserInfo userInfo = result.getUserInfo();
			BaseApplication.getInstance().setUser(userInfo);
			showToast(getString(R.string.user_login_success,
					userInfo.getUsername()));
			// 通知更新首页、我的的登录状态
			BaseApplication.getInstance().setNotifyMenuChange(true);
			finish();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_userlogin);
		super.onCreate(savedInstanceState);
		// 断开xmpp连接并清空登录ID

		BaseApplication.getInstance().setLogId("");
		new Thread(new Runnable() {
			public void run() {
				XmppConnectionManager.getInstance().disconnect(true);
			}
		}).start();	
		// An OPENID extra starts the wechat login right away, before the views are set up.
		if (getIntent().getStringExtra("OPENID") != null && !getIntent().getStringExtra("OPENID").isEmpty()) {
			BaseApplication.getInstance().setWechatid(getIntent().getStringExtra("OPENID"));
			wechatRLogin();
		}

		initializeView();
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// Closes the screen once a log ID exists, for example after the XMPP login succeeded.
		if(BaseApplication.getInstance().getLogId() != null && !BaseApplication.getInstance().getLogId().isEmpty() ) {
			// 已登录则关闭登录页
			this.finish();
		}
	}
	/**
	 * 微信登录
	 */
	@SuppressLint("NewApi")
	public void wechatRLogin() {
		String url = Utils.createServerUrl("/index.php?g=Api&m=Usercenter&a=mallWechatLogin");
		Map<String, String> params = new HashMap<String, String>();

		// The token comes from a string resource here, while the password login sends
		// BaseApplication's mToken.
		params.put("token", getString(R.string.Token));
		params.put("wechatid", BaseApplication.getInstance().getWechatid());
		VolleyHttpClient volleyHttpClient = BaseApplication.getInstance()
				.getVolleyHttpClient();
		showProgress(true);
		volleyHttpClient.post(url, WechatLoginResult.class, null, params, new Response.Listener<Object>() {

			@Override
			public void onResponse(Object response) {
				cancelProgress();
				WechatLoginResult result = (WechatLoginResult) response;
				// A status of 1 means logged in and closes the screen. A status of 2 opens
				// registration with the wechat ID under request code 3. Any other value only hides
				// the progress.
				int userstatus = result.getUserstatus();
				if (userstatus == 1) {
					UserInfo userInfo = result.getUserInfo();
					BaseApplication.getInstance().setUser(userInfo);
					showToast(getString(R.string.user_login_success,
							userInfo.getUsername()));
					// 通知更新我的的登录状态
					BaseApplication.getInstance().setNotifyMenuChange(true);
					UserLogin.this.finish();
				} else if (userstatus == 2) {
					Intent intent = new Intent(UserLogin.this,
							UserRegistActivity.class);
					intent.putExtra("wechatid", BaseApplication.getInstance().getWechatid());
					startActivityForResult(intent, 3);
				}
			}
		}, null, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				cancelProgress();
				showToast("登录失败");
			}

		}, false);
	}

}

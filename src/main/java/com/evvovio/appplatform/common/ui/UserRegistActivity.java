/*
 * Runs a registration screen where the user picks email or mobile mode, types a password and
 * submits. onClick validates the form and then calls either registerUser or, when the launching
 * intent carried a "wechatid" extra, wechatReguser. Results of registerUser come back to this
 * activity's own onResponse and onErrorResponse. When the server asks for verification, the form
 * panel is swapped for a verification panel and a captcha is requested. The userName field ties
 * these steps together: it is set from an intent extra or by registerUser, and is then sent with
 * the captcha and verification requests.
 */
package com.evvovio.appplatform.common.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.bean.ReguserResult;
import com.evvovio.appplatform.common.utils.Utils;
import com.evvovio.framework.cachefoundation.http.VolleyHttpClient;
import com.evvovio.framework.vo.BaseResponse;
import com.evvovio.framework.volley.Response.CacheListener;
import com.evvovio.framework.volley.Response.ErrorListener;
import com.evvovio.framework.volley.Response.Listener;
import com.evvovio.framework.volley.VolleyError;
import com.evvovio.txds.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The activity is its own success and error listener, but only registerUser passes "this"; every
 * other request uses anonymous listeners.
 */
public class UserRegistActivity extends BaseActivity implements Callback,
		Listener<Object>, CacheListener<Object>, ErrorListener {

	private static final int MAX_PASSWORD_LENGTH = 40;
	/**
	 * Checked against the trimmed password in onClick, so "abc12" (5 characters) is rejected with
	 * a length toast.
	 */
	private static final int MIN_PASSWORD_LENGTH = 6;
	private EditText rUser;
	private TextView verChange;
	private EditText pass;
	private EditText verCode;
	private Button pwdClear;
	private Button idClear;
	private Button submit;
	private Button phoneClear;

	private CheckBox registCheck;

	// 电子邮箱注册
	private LinearLayout usermailLinear;
	// 手机号码注册
	private LinearLayout mobileLinear;
	// 手机号码提现提示
	private LinearLayout mobileTip;

	// 注册方式选择
	private RelativeLayout mobileRegist;
	private RelativeLayout mailRegist;
	// 电子邮箱打勾标识
	private ImageView mailImg;
	// 手机号码打勾标识
	private ImageView mobileImg;
	// 手机号码
	private EditText phoneEdit;
	// 验证码中的清除按钮
	private Button vercodeClear;
	/**
	 * Taken from the application singleton when the activity is constructed; all requests except
	 * wechatReguser's go through it.
	 */
	private final VolleyHttpClient volleyHttpClient = BaseApplication.getInstance()
			.getVolleyHttpClient();

	// 微信登录时补全资料标识
	private Boolean isComplemented = false;

	// 注册后是否要填写验证码
	private Boolean isNeedVerification = false;

	// 需要填写验证码时，将其余的布局都隐藏
	private LinearLayout linearMail;

	private Button verificationSubmit;
	private Button verificationClear;
	private LinearLayout linearVerification;
	private EditText verificationEdit;

	/**
	 * Holds the account identifier sent as "username" to the captcha and verification endpoints;
	 * it is filled from the "needVerification" extra or by registerUser, and wechatReguser leaves
	 * it unchanged.
	 */
	private String userName;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_userregist);
		super.onCreate(savedInstanceState);

		setTitleText(R.string.regist_title); // 设置标题

		// An empty string is treated the same as a missing extra, so only a real value switches
		// the screen into completion mode.
		if (getIntent().getStringExtra("wechatid") != null
				&& !getIntent().getStringExtra("wechatid").isEmpty()) {
			isComplemented = true;
			setTitleText("补全资料");
		}

		if (getIntent().getStringExtra("needVerification") != null
				&& !getIntent().getStringExtra("needVerification")
						.isEmpty()) {

			// The extra's value is the username itself, not a flag, and it is reused for the
			// captcha request in initializeView.
			userName = getIntent().getStringExtra(
					"needVerification");
			isNeedVerification = true;

		}

		// Must follow the extra parsing above, since initializeView uses isNeedVerification and
		// userName.
		initializeView();

		setLeftButton();

	}

	/**
	 * 注册用户
	 * 
	 * @param password
	 * @param email
	 * @param phoneNum
	 */
	@SuppressLint("NewApi")
	public void registerUser(String password, String email, String phoneNum) {
		showProgress();
		Map<String, String> data = new HashMap<String, String>();
		// The reply is parsed as ReguserResult, which is the type onResponse casts to.
		String url = Utils.createServerUrl("/index.php?g=Api&m=Registration&a=mall_reguserV2");
		// The arguments come trimmed from onClick, so they are never null there; an empty field is
		// simply left out of the request.
		if (!email.isEmpty()) {
			userName = email;
			data.put("email", email);
		}
		// If both fields are non-empty, the phone number wins as userName because it is assigned
		// last. In practice only one field is filled, since switching modes clears the other
		// field.
		if (!phoneNum.isEmpty()) {
			userName = phoneNum;
			data.put("phoneNum", phoneNum);
		}

		data.put("password", password);
		data.put("token",
				BaseApplication.getInstance().getmToken());
		// Passing "this" routes success to onResponse and failure to onErrorResponse, where an
		// unverified-account error starts the captcha flow using the userName set above.
		volleyHttpClient.post(url, ReguserResult.class, null, data, this,
				null, this, false);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Branches on resultCode rather than requestCode: a child screen returning 1000 makes this
		// screen hand 1000 plus a login intent to its own caller and close. If no login intent
		// resolves, the screen stays open.
		switch (resultCode) {

		// 返回码，返回时的判断条件
		case 1000: // 退出返回码

			Intent intentMyWallet = Utils.intentEPortal(UserRegistActivity.this,
					"com.evvovio.appplatform.common.ui.UserLogin");
			if (intentMyWallet != null && intentMyWallet.getComponent() != null) {
				this.setResult(1000, intentMyWallet); // 返回码，和请求码对应
				this.finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);

		}

	}

	/**
	 * 初始化视图
	 */
	public void initializeView() {
		rUser = (EditText) findViewById(R.id.regist_user);
		verChange = (TextView) findViewById(R.id.regist_ver_change);
		pass = (EditText) findViewById(R.id.regist_pass);
		verCode = (EditText) findViewById(R.id.regist_ver_code);
		pwdClear = (Button) findViewById(R.id.regist_pwd_clear);
		idClear = (Button) findViewById(R.id.regist_id_clear);
		submit = (Button) findViewById(R.id.regist_button_submit);
		registCheck = (CheckBox) findViewById(R.id.regist_check);
		// The checkbox toggles whether the password field shows its text.
		registCheck.setOnCheckedChangeListener(registChange);
		// 电子邮箱注册
		usermailLinear = (LinearLayout) findViewById(R.id.usermail_linear);
		// 手机号码注册
		mobileLinear = (LinearLayout) findViewById(R.id.mobile_linear);
		// 手机号码提现提示
		mobileTip = (LinearLayout) findViewById(R.id.mobile_tip);
		// Both views are handled by the shared onClick switch below; clicks on verChange match no
		// case there.
		verChange.setOnClickListener(this);
		submit.setOnClickListener(this);
		// 手机号码注册
		mobileRegist = (RelativeLayout) findViewById(R.id.mobile_regist_btn);
		// 电子邮箱注册
		mailRegist = (RelativeLayout) findViewById(R.id.mail_regist_btn);
		// 电子邮箱打勾标识
		mailImg = (ImageView) findViewById(R.id.mail_img);
		// 手机号码打勾标识
		mobileImg = (ImageView) findViewById(R.id.mobile_img);
		// 手机号码文本编辑框
		phoneEdit = (EditText) findViewById(R.id.phone_edit_text);
		// 清除手机号码
		phoneClear = (Button) findViewById(R.id.phone_clear);

		// 清除用户名中的文字
		bindTextClear(rUser, idClear);
		// 密码中的清除按钮
		bindTextClear(pass, pwdClear);
		// 手机号码文本框中的清除按钮
		bindTextClear(phoneEdit, phoneClear);

		linearMail = (LinearLayout) findViewById(R.id.regist_linear_mail);

		// 验证码中的清除按钮
		vercodeClear = (Button) findViewById(R.id.regist_vercode_clear);
		bindTextClear(verCode, vercodeClear);

		// 手机号码注册时设置提交按钮状态
		if (mobileLinear.getVisibility() == View.VISIBLE) {

			// 判断按钮是否可用状态
			// 判断手机号不为空and正常可用
			if (TextUtils.isEmpty(phoneEdit.getText().toString())
					|| phoneEdit.getText().toString().length() != 11) {
				submit.setEnabled(false);
				submit.setClickable(false);
				submit.setTextColor(this.getResources().getColor(
						R.color.groupon_gray_disable_color));

			} else {

				// 按钮可用
				submit.setClickable(true);
				submit.setEnabled(true);
				submit.setTextColor(this.getResources()
						.getColor(R.color.white));
			}

		}

		// The two mode selectors show one input panel and hide the other; see the matching cases
		// in onClick.
		mobileRegist.setOnClickListener(this);
		mailRegist.setOnClickListener(this);

		linearVerification = (LinearLayout) findViewById(R.id.regist_linear_verification);
		verificationEdit = (EditText) findViewById(R.id.verification_edit_text);
		verificationClear = (Button) findViewById(R.id.verification_clear);
		verificationSubmit = (Button) findViewById(R.id.verification_button_submit);
		verificationSubmit.setOnClickListener(this);
		bindTextClear(verificationEdit, verificationClear);

		// 注册之后需要验证码的状况
		if (isNeedVerification) {
			linearMail.setVisibility(View.GONE);
			linearVerification.setVisibility(View.VISIBLE);

			showProgress();
			Map<String, String> data = new HashMap<String, String>();
			String url = Utils.createServerUrl("/index.php?g=Api&m=Shops&a=mall_getcaptcha");

			data.put("username", userName);
			data.put("token", BaseApplication.getInstance()
					.getmToken());

			// Anonymous listeners keep this BaseResponse reply away from the activity's
			// onResponse, which would cast it to ReguserResult.
			volleyHttpClient.post(url, BaseResponse.class, null, data,
					new Listener<Object>() {

						@Override
						public void onResponse(Object response) {

							cancelProgress();
							showToast(R.string.get_verification_success);
						}
					}, null, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							cancelProgress();
							showToast(R.string.get_verification_fail);
						}
					}, false);

		}

	}

	/**
	 * 绑定输入框与事件
	 * 
	 * @param editText
	 * @param button
	 */
	private void bindTextClear(final EditText editText, final Button button) {
		// The clear button's starting visibility matches the field's current content, so a
		// pre-filled field shows its button straight away.
		if (Utils.veiwIsNull(editText)) {
			button.setVisibility(View.GONE);
		} else {

			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editText.setText("");
				}
			});
		}

		// Visibility is re-checked on every edit, and a click listener that empties the field is
		// attached again whenever there is text.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (Utils.veiwIsNull(editText)) {
					button.setVisibility(View.GONE);
				} else {

					button.setVisibility(View.VISIBLE);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							editText.setText("");
						}
					});
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * 密码是否可见监听
	 */
	private final OnCheckedChangeListener registChange = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// 显示密码
			if (isChecked) {

				// Combines the text class with the visible-password variation to show characters;
				// the else branch uses the password variation to mask them.
				pass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
						| InputType.TYPE_CLASS_TEXT);

			} else {

				pass.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);

			}
		}
	};

	/**
	 * 判定邮箱
	 * 
	 * @param str
	 * @return
	 */
	public boolean isEmail(String str) {

		String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		return Pattern.compile(regex).matcher(str).matches();
	}

	@Override
	public void onClick(View v) {

		super.onClick(v);

		switch (v.getId()) {

		// Checks run in order and the first failure shows a toast and breaks out, so no request is
		// sent. Email rules apply only in mail mode and phone rules only in mobile mode; the
		// password rules apply in both.
		case R.id.regist_button_submit:// 用户注册
			String email = rUser.getText().toString().trim();
			String password = pass.getText().toString().trim();
			String phoneNum = phoneEdit.getText().toString().trim();
			// 校验邮箱格式
			if (usermailLinear.getVisibility() == View.VISIBLE) {
				if (TextUtils.isEmpty(email)) {
					showToast(R.string.register_email_null);
					break;
				}

				if (!isEmail(email)) {
					showToast(R.string.register_email_format);
					break;
				}
				if (email.length() < 6 || email.length() > 40) {
					showToast(R.string.register_email_length);
					break;
				}
			}

			if (mobileLinear.getVisibility() == View.VISIBLE) {
				if (TextUtils.isEmpty(phoneNum)) {
					showToast(R.string.register_phone_null);
					break;
				}
				if (!Utils.isMobileNO(phoneNum)) {
					showToast(R.string.phone_error);
					break;
				}
			}
			if (TextUtils.isEmpty(password)) {
				showToast(R.string.userland_password_isempty);
				break;
			}
			if (password.length() < MIN_PASSWORD_LENGTH) {
				showToast(R.string.password_length);
				break;
			}

			// Both paths get all three trimmed values; the mode switches below keep the hidden
			// field empty.
			if (isComplemented) {
				wechatReguser(password, email, phoneNum);

			} else {
				registerUser(password, email, phoneNum);
			}

			break;

		case R.id.mail_regist_btn:

			// Clearing the phone field means registerUser receives only the email in this mode.
			usermailLinear.setVisibility(View.VISIBLE);
			mobileLinear.setVisibility(View.GONE);
			mobileTip.setVisibility(View.GONE);
			mailImg.setVisibility(View.VISIBLE);
			mobileImg.setVisibility(View.GONE);
			// 清空手机号码文本框中的内容
			phoneEdit.setText("");
			break;

		case R.id.mobile_regist_btn:

			usermailLinear.setVisibility(View.GONE);
			mobileLinear.setVisibility(View.VISIBLE);
			mobileTip.setVisibility(View.VISIBLE);
			mobileImg.setVisibility(View.VISIBLE);
			mailImg.setVisibility(View.GONE);
			// 清空邮箱文本框中的内容
			rUser.setText("");
			break;

		// Sends the entered code together with userName; success closes the screen, and failure
		// shows the server's message and keeps the panel open for another try.
		case R.id.verification_button_submit:
			String code = verificationEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(code)) {
				showProgress();
				Map<String, String> data = new HashMap<String, String>();
				String url = Utils.createServerUrl("/index.php?g=Api&m=Registration&a=mall_regVerification");

				data.put("username", userName);
				data.put("verification", code);
				data.put("token",
						BaseApplication.getInstance().getmToken());

				volleyHttpClient.post(url, BaseResponse.class, null, data,
						new Listener<Object>() {

							@Override
							public void onResponse(Object response) {

								cancelProgress();
								showToast(R.string.verification_success);
								finish();

							}
						}, null, new ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {

								cancelProgress();
								showToast(error.message);

							}
						}, false);

			} else {

				showToast(R.string.verification_none);

			}

			break;

		}
	}

	/**
	 * Only dismisses the progress dialog; returning false marks the message as not consumed.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		cancelProgress();
		return false;
	}

	@Override
	public void onCacheResponse(Object response) {

	}

	/**
	 * The cast relies on this listener being used only by registerUser. A value of 1 for
	 * isVerification keeps the screen open on the verification panel; any other value counts as a
	 * finished registration and closes the screen.
	 */
	@Override
	public void onResponse(Object response) {
		cancelProgress();

		ReguserResult registResult = (ReguserResult) response;
		if (registResult.getIsVerification() == 1) {
			Toast.makeText(this, getString(R.string.register_success_code),
					Toast.LENGTH_SHORT).show();
			linearMail.setVisibility(View.GONE);
			linearVerification.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(this, getString(R.string.register_success),
					Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	/**
	 * The toast text comes from Utils.error using the status and message. Only when the message
	 * equals the account_un_verificate string does the screen switch panels and request a captcha
	 * for the userName that registerUser set.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {

		cancelProgress();
		showToast(Utils.error(error.mStatus, this, error.message));

		if (getResources().getString(R.string.account_un_verificate)
				.equals(error.message)) {

			linearMail.setVisibility(View.GONE);
			linearVerification.setVisibility(View.VISIBLE);
			showProgress();
			Map<String, String> data = new HashMap<String, String>();
			String url = Utils.createServerUrl("/index.php?g=Api&m=Shops&a=mall_getcaptcha");

			data.put("username", userName);
			data.put("token", BaseApplication.getInstance()
					.getmToken());

			volleyHttpClient.post(url, BaseResponse.class, null, data,
					new Listener<Object>() {

						@Override
						public void onResponse(Object response) {

							cancelProgress();
							showToast(R.string.get_verification_success);
						}
					}, null, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							cancelProgress();
							showToast(R.string.get_verification_fail);
						}
					}, false);

		}

	}

	/**
	 * 微信登录时，完善个人资料
	 * 
	 * @param password
	 * @param email
	 * @param phoneNum
	 */
	@SuppressLint("NewApi")
	public void wechatReguser(String password, String email, String phoneNum) {
		// The token here comes from a string resource rather than the application's token, and the
		// phone number is sent as "username". Empty email or phone values are still sent.
		String url = Utils.createServerUrl("/index.php?g=Api&m=Registration&a=mallWechatReguser");
		Map<String, String> data = new HashMap<String, String>();
		data.put("token", getString(R.string.Token));
		data.put("wechatid",
				getIntent().getStringExtra("wechatid"));
		data.put("username", phoneNum);
		data.put("email", email);
		data.put("password", password);

		VolleyHttpClient volleyHttpClient = BaseApplication.getInstance()
				.getVolleyHttpClient();
		// Uses the boolean overload of showProgress, unlike the other requests.
		showProgress(true);
		volleyHttpClient.post(url, BaseResponse.class, null, data,
				new Listener<Object>() {

					@Override
					public void onResponse(Object response) {

						cancelProgress();
						showToast("补全成功");
						// Result code 102 tells the caller the profile was completed; on failure
						// the screen also closes, without setting a result.
						UserRegistActivity.this.setResult(
								102, null);
						UserRegistActivity.this.finish();
					}
				}, null, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						cancelProgress();
						showToast("补全失败");

						UserRegistActivity.this.finish();

					}
				}, false);

	}

	/**
	 * 返回键调用处
	 */
	@Override
	public void onBackPressed() {
		// When the login intent resolves, the login screen is started and this one finishes;
		// super.onBackPressed still runs either way.
		Intent intentMyWallet = Utils.intentEPortal(UserRegistActivity.this,
				"com.evvovio.appplatform.common.ui.UserLogin");
		if (intentMyWallet != null && intentMyWallet.getComponent() != null) {
			this.startActivity(intentMyWallet); // 开始
			this.finish();
		}
		super.onBackPressed();

	}

}

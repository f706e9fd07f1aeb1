/*
 * Tests the login screen against the test backend: field checks, a refused password, a successful
 * login that stores the user and remembers the account, and the route for an account that still
 * needs verifying. logIn builds a fresh screen, types both fields and taps the button; it is
 * package-visible so that other tests can reuse it. Backend answers arrive asynchronously, so each
 * test waits with untilToast or until before checking finishing state and BaseApplication's user.
 * Remembered settings are kept in SharedPreferencesUtils and are read back by the next login
 * screen and by startApp.
 */
package com.evvovio.appplatform.common.ui;

import static com.evvovio.txds.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.utils.SharedPreferencesUtils;
import com.evvovio.appplatform.common.utils.Utils;
import com.evvovio.txds.BackendTest;
import com.evvovio.txds.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 3, job 3: log in (UserLogin). */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest extends BackendTest {

	/** Types the account and password into a new login screen and taps 登录. */
	static UserLogin logIn(String account, String password) {
		UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
		type(login, R.id.userland_user, account);
		type(login, R.id.userland_pass, password);
		// Robolectric's Activity.getCurrentFocus() answers only what the test sets: the field the user typed in
		shadowOf(login).setCurrentFocus(login.findViewById(R.id.userland_pass));
		click(login, R.id.userland_button_land);
		return login;
	}

	@Test
	public void loginChecksFieldsShowsBackendRefusalThenWelcomesAndIsRemembered() {
		// An empty account is refused first; once only the account is filled, the password is
		// refused next.
		UserLogin login = logIn("", "");
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.userland_user, "13800000000");
		click(login, R.id.userland_button_land);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.userland_pass, "654321");
		click(login, R.id.userland_button_land);
		// A wrong password shows the backend's refusal, and the screen stays open with no user
		// set.
		untilToast("密码错误");
		assertFalse(login.isFinishing());
		assertNull(BaseApplication.getInstance().getUserInfo());

		type(login, R.id.userland_pass, "123456");
		((CheckBox) login.findViewById(R.id.regist_check)).setChecked(true);
		// With remember checked, success sets user id 1 and saves the password's MD5.
		click(login, R.id.userland_button_land);
		untilToast("13800000000，登录成功");
		assertTrue(login.isFinishing());
		assertEquals("1", BaseApplication.getInstance().getUserInfo().getUserid());
		// 记住的是 md5，不是明文密码
		assertEquals(Utils.get32MD5Str("123456"), SharedPreferencesUtils.getInstance(login).getValueByKey("STORE_LOGIN_PASSWORD", ""));

		// 下次打开：账号已填、记住密码已勾（启动时的自动登录见 XmppLoginTest）
		UserLogin again = Robolectric.buildActivity(UserLogin.class).setup().get();
		// The next screen reads the saved account and the checkbox state.
		assertEquals("13800000000", ((TextView) again.findViewById(R.id.userland_user)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.regist_check)).isChecked());
		// 取消勾选再登录：下次启动不再自动登录
		((CheckBox) again.findViewById(R.id.regist_check)).setChecked(false);
		type(again, R.id.userland_pass, "123456");
		// Focus is set again because this screen was built without logIn.
		shadowOf(again).setCurrentFocus(again.findViewById(R.id.userland_pass));
		click(again, R.id.userland_button_land);
		// Once remember is unchecked, a later start makes no login call.
		assertEquals(HomeActivity.class.getName(), startApp().getComponent().getClassName());
		assertEquals(0, server.calls("mall_login"));
	}

	@Test
	public void unverifiedAccountGoesToItsCodeAndThenLogsIn() {
		final UserLogin login = logIn("13900000000", "123456");
		// An unverified account is sent to registration, which shows its code row and sends a code
		// on its own.
		until(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(UserRegistActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(ShadowToast.showedToast("帐号需要验证"));
		assertNull(BaseApplication.getInstance().getUserInfo());

		UserRegistActivity regist = Robolectric.buildActivity(UserRegistActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, regist.findViewById(R.id.regist_linear_verification).getVisibility());
		untilToast("验证码已发送，请注意查收");
		// lastCaptcha reads the code the backend generated for that phone.
		type(regist, R.id.verification_edit_text, server.lastCaptcha("13900000000"));
		click(regist, R.id.verification_button_submit);
		untilToast("验证成功");
		assertTrue(regist.isFinishing());

		final UserLogin second = logIn("13900000000", "123456");
		untilToast("13900000000，登录成功");
		assertTrue(second.isFinishing());
	}

	@Test
	public void linksOpenForgotPasswordAndRegistration() {
		UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
		click(login, R.id.retrieve_password);
		assertEquals(ForgotPasswordActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// Registration is started for a result, unlike forgot-password.
		click(login, R.id.tv_title_right);
		assertEquals(UserRegistActivity.class.getName(),
				shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
		click(login, R.id.btn_title_left);
		assertTrue(login.isFinishing());
	}
}

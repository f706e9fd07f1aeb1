/*
 * Robolectric tests of the forgot-password screen against the inherited test server: asking for a
 * code, field checks before any request, and a full reset followed by logins with the old and the
 * new password. submit types account, code and new password, taps submit and returns the latest
 * toast at once, which only holds the screen's own check messages; answers from the server are
 * awaited with untilToast.
 */
package com.evvovio.appplatform.common.ui;

import static com.evvovio.appplatform.common.ui.UserLoginTest.logIn;
import static com.evvovio.txds.AppTestSupport.*;
import static org.junit.Assert.*;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.txds.BackendTest;
import com.evvovio.txds.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 3, job 5: reset a forgotten password (ForgotPasswordActivity). */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest extends BackendTest {

	private static ForgotPasswordActivity open() {
		return Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
	}

	private static String submit(ForgotPasswordActivity forgot, String account, String code, String password) {
		type(forgot, R.id.accounts_edit, account);
		type(forgot, R.id.verification_edit, code);
		type(forgot, R.id.new_password_edit, password);
		click(forgot, R.id.phone_button_submit);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void codeRequestNeedsAnAccountTheBackendKnows() {
		ForgotPasswordActivity forgot = open();
		click(forgot, R.id.retrieve_password);
		// An empty account gets the empty-field toast.
		assertEquals("账号或验证码不能为空", ShadowToast.getTextOfLatestToast());
		type(forgot, R.id.accounts_edit, "13100000000");
		click(forgot, R.id.retrieve_password);
		untilToast("获取验证码失败");
		// 13100000000 is not an account the server knows, so no code was stored for it;
		// 13800000000 is known and receives a six-character code.
		assertNull(server.lastCaptcha("13100000000"));
		type(forgot, R.id.accounts_edit, "13800000000");
		click(forgot, R.id.retrieve_password);
		untilToast("验证码已发送，请注意查收");
		assertEquals(6, server.lastCaptcha("13800000000").length());
	}

	@Test
	public void fieldsAreRefusedInTheCodesOrder() {
		ForgotPasswordActivity forgot = open();
		// Checks run password, then length, then account, then code, and each call fills one more
		// field. " abc12 " has 7 characters but is refused for length, so the password is trimmed
		// to 5 before counting.
		assertEquals("密码不能为空", submit(forgot, "", "", ""));
		assertEquals("密码长度不能少于6位", submit(forgot, "", "", " abc12 "));
		assertEquals("账号不能为空", submit(forgot, "", "", "abc123"));
		assertEquals("验证码不能为空", submit(forgot, "13800000000", "", "abc123"));
		// mall_findpwd was never called, so every refusal happened before the request.
		assertEquals(0, server.calls("mall_findpwd"));
	}

	@Test
	public void afterAResetTheNewPasswordLogsInAndTheOldOneDoesNot() {
		ForgotPasswordActivity forgot = open();
		type(forgot, R.id.accounts_edit, "13800000000");
		click(forgot, R.id.retrieve_password);
		untilToast("验证码已发送，请注意查收");
		// A wrong code keeps the screen open; only the code the server last sent succeeds and
		// finishes it.
		submit(forgot, "13800000000", "abc", "newpass1");
		untilToast("验证码错误");
		assertFalse(forgot.isFinishing());
		submit(forgot, "13800000000", server.lastCaptcha("13800000000"), "newpass1");
		untilToast("密码重置成功");
		assertTrue(forgot.isFinishing());

		// logIn is UserLoginTest's helper; the old password 123456 must now fail and leave no user
		// stored.
		UserLogin old = logIn("13800000000", "123456");
		untilToast("密码错误");
		assertFalse(old.isFinishing());
		assertNull(BaseApplication.getInstance().getUserInfo());
		UserLogin login = logIn("13800000000", "newpass1");
		untilToast("13800000000，登录成功");
		assertTrue(login.isFinishing());
	}
}

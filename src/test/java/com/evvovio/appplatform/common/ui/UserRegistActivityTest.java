/*
 * Tests registration by e-mail and by phone against the test backend. submit types into whichever
 * account field is showing, sets the password, taps submit and returns the latest toast, so local
 * validation messages can be compared at once, while backend answers are awaited with untilToast.
 * Phone registrations are finished with the code the backend generated, read back through
 * lastCaptcha, and the test checks the user's verified flag on the server.
 */
package com.evvovio.appplatform.common.ui;

import static com.evvovio.txds.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.evvovio.txds.BackendTest;
import com.evvovio.txds.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 3, job 4: register (UserRegistActivity) by e-mail and by phone with the server's code. */
@RunWith(RobolectricTestRunner.class)
public class UserRegistActivityTest extends BackendTest {

	private static UserRegistActivity open() {
		return Robolectric.buildActivity(UserRegistActivity.class).setup().get();
	}

	private static String submit(UserRegistActivity regist, String account, String password) {
		// The e-mail field is used when its row is visible, and the phone field otherwise.
		type(regist, regist.findViewById(R.id.usermail_linear).getVisibility() == View.VISIBLE
				? R.id.regist_user : R.id.phone_edit_text, account);
		type(regist, R.id.regist_pass, password);
		click(regist, R.id.regist_button_submit);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void emailRegistrationChecksTheAddressAndPassword() {
		UserRegistActivity regist = open();
		assertEquals("请输入邮箱", submit(regist, "", "abcdef"));
		assertEquals("邮箱格式不正确", submit(regist, "new.txds.com", "abcdef"));
		assertEquals("邮箱长度应为6到40个字符", submit(regist, "a@b.1", "abcdef"));
		assertEquals("密码不能为空", submit(regist, "new@txds.com", ""));
		// abc12 has 5 characters.
		assertEquals("密码长度不能少于6位", submit(regist, "new@txds.com", "abc12"));
		// None of the refusals above reached the backend.
		assertEquals(0, server.calls("mall_reguserV2"));

		submit(regist, "new@txds.com", "abcdef");
		untilToast("注册成功");
		assertTrue(regist.isFinishing());
		assertTrue(server.checkPassword("new@txds.com", "abcdef"));

		UserRegistActivity again = open();
		submit(again, "new@txds.com", "abcdef");
		// The same address again is refused by the backend, and the screen stays open.
		untilToast("该账号已注册");
		assertFalse(again.isFinishing());
	}

	@Test
	public void phoneRegistrationNeedsTheCodeTheBackendMade() {
		UserRegistActivity regist = open();
		type(regist, R.id.regist_user, "first@txds.com");
		click(regist, R.id.mobile_regist_btn);
		// 改用手机注册：先填的邮箱清空，不随手机号一起提交
		assertEquals("", ((TextView) regist.findViewById(R.id.regist_user)).getText().toString());
		assertEquals(View.VISIBLE, regist.findViewById(R.id.mobile_linear).getVisibility());
		assertEquals(View.GONE, regist.findViewById(R.id.usermail_linear).getVisibility());
		assertEquals("请输入手机号码", submit(regist, "", "abcdef"));
		assertEquals("手机号码格式不正确", submit(regist, "2360000000", "abcdef"));

		submit(regist, "13600000000", "abcdef");
		untilToast("注册成功，请输入验证码完成验证");
		// After a phone registration, the form hides and the code row shows.
		assertEquals(View.GONE, regist.findViewById(R.id.regist_linear_mail).getVisibility());
		assertEquals(View.VISIBLE, regist.findViewById(R.id.regist_linear_verification).getVisibility());
		click(regist, R.id.verification_button_submit);
		// An empty code is refused on the screen before anything is sent.
		assertEquals("账号或验证码不能为空", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.verification_edit_text, "abc");
		click(regist, R.id.verification_button_submit);
		// A wrong code leaves the screen open and the account unverified.
		untilToast("验证码错误");
		assertFalse(regist.isFinishing());
		assertFalse(server.user("13600000000").get("verified").getAsBoolean());

		type(regist, R.id.verification_edit_text, server.lastCaptcha("13600000000"));
		click(regist, R.id.verification_button_submit);
		untilToast("验证成功");
		assertTrue(regist.isFinishing());
		assertTrue(server.user("13600000000").get("verified").getAsBoolean());
	}

	@Test
	public void registeringAnUnverifiedAccountAgainAsksForANewCode() {
		UserRegistActivity regist = open();
		click(regist, R.id.mobile_regist_btn);
		// This phone is already registered but unverified, so a new registration reports that,
		// sends a new code and shows the code row.
		submit(regist, "13900000000", "123456");
		untilToast("验证码已发送，请注意查收");
		assertTrue(ShadowToast.showedToast("账号未验证"));
		assertEquals(View.VISIBLE, regist.findViewById(R.id.regist_linear_verification).getVisibility());
		type(regist, R.id.verification_edit_text, server.lastCaptcha("13900000000"));
		click(regist, R.id.verification_button_submit);
		untilToast("验证成功");
		assertTrue(server.user("13900000000").get("verified").getAsBoolean());
	}
}

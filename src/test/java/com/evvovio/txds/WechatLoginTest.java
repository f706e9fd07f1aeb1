package com.evvovio.txds;

import static com.evvovio.txds.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.bean.GetaccessTokenInfo;
import com.evvovio.appplatform.common.ui.CompletionUserInfoActivity;
import com.evvovio.appplatform.common.ui.UserLogin;
import com.evvovio.appplatform.common.ui.UserRegistActivity;
import com.evvovio.txds.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/** Issue 3, job 6: logging in through WeChat (UserLogin, WXEntryActivity, completion of the account). */
@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest extends BackendTest {

	private static IntentForResult tapWechat(UserLogin login) {
		click(login, R.id.wechat_login);
		return shadowOf(login).getNextStartedActivityForResult();
	}

	/** Taps WeChat; WXEntryActivity, once WeChat gave it an openid, stores it and answers 101. */
	private static void wechatAnswers(UserLogin login, String openid) {
		IntentForResult request = tapWechat(login);
		BaseApplication.getInstance().setWechatid(openid);
		shadowOf(login).receiveResult(request.intent, 101, null);
	}

	@Test
	public void wechatButtonSaysWechatIsNotInstalled() {
		startApp();
		UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
		IntentForResult request = tapWechat(login);
		assertEquals(WXEntryActivity.class.getName(), request.intent.getComponent().getClassName());
		assertFalse(BaseApplication.getInstance().ismWXLoginIdentification());
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, request.intent).setup().get();
		assertTrue(ShadowToast.showedToast("请先安装微信"));
		assertTrue(ShadowToast.showedToast("服务器响应错误"));
		assertTrue(wx.isFinishing());
		assertTrue(BaseApplication.getInstance().ismWXLoginIdentification());
	}

	@Test
	public void tokenErrorAnswerEndsTheRequestWithAToast() throws Exception {
		HttpServer wechat = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		wechat.createContext("/", ex -> {
			byte[] body = "{\"errcode\":40163,\"errmsg\":\"code been used\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		wechat.start();
		startApp();
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		ShadowToast.reset();
		GetaccessTokenInfo[] info = { new GetaccessTokenInfo() };
		Thread request = new Thread(() -> info[0] = wx.getaccessTokenInfo("http://localhost:" + wechat.getAddress().getPort() + "/sns/oauth2/access_token"));
		request.setDaemon(true);
		request.start();
		request.join(10000);
		wechat.stop(0);
		assertFalse("the token request never ended", request.isAlive());
		assertNull(info[0]);
		untilToast("服务器响应错误");
	}

	@Test
	public void unknownWechatIdRegistersBindsAndThenLogsIn() {
		final UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
		wechatAnswers(login, "oWX_new_0001");
		until(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
		IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(UserRegistActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals("oWX_new_0001", request.intent.getStringExtra("wechatid"));

		UserRegistActivity regist = Robolectric.buildActivity(UserRegistActivity.class, request.intent).setup().get();
		assertEquals("补全资料", ((TextView) regist.findViewById(R.id.tv_title)).getText().toString());
		click(regist, R.id.mobile_regist_btn);
		type(regist, R.id.phone_edit_text, "13600000001");
		type(regist, R.id.regist_pass, "abcdef");
		click(regist, R.id.regist_button_submit);
		untilToast("补全成功");
		assertEquals(102, shadowOf(regist).getResultCode());
		assertEquals("oWX_new_0001", server.user("13600000001").get("wechatid").getAsString());

		shadowOf(login).receiveResult(request.intent, 102, null);
		untilToast("13600000001，登录成功");
		assertTrue(login.isFinishing());
		assertEquals("13600000001", BaseApplication.getInstance().getUserInfo().getUsername());
	}

	@Test
	public void wechatErrorPaths() {
		UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
		wechatAnswers(login, "");
		assertEquals("无法获取微信ID", ShadowToast.getTextOfLatestToast());
		server.fail("mallWechatLogin", 1);
		wechatAnswers(login, "oWX_new_0002");
		untilToast("登录失败");
		assertFalse(login.isFinishing());

		// 补全时该微信已绑定：提示失败，关闭且不返回 102
		Intent intent = new Intent(login, UserRegistActivity.class).putExtra("wechatid", "oWX_seed_openid_0003");
		UserRegistActivity regist = Robolectric.buildActivity(UserRegistActivity.class, intent).setup().get();
		type(regist, R.id.regist_user, "new@txds.com");
		type(regist, R.id.regist_pass, "abcdef");
		click(regist, R.id.regist_button_submit);
		untilToast("补全失败");
		assertTrue(regist.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(regist).getResultCode());
	}

	@Test
	public void completionChecksAccountAndPasswordAndReturnsTheProfile() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompletionUserInfoActivity.class)
				.putExtra("OPENID", "oWX_new_0003").putExtra("NICKNAME", "小明").putExtra("HEADIMGURL", "http://localhost:8686/img/head.png");
		CompletionUserInfoActivity done = Robolectric.buildActivity(CompletionUserInfoActivity.class, intent).setup().get();
		String[][] refused = { { "", "abcdef", "请输入手机号或邮箱" }, { "1360000", "abcdef", "请输入正确的手机号或邮箱" },
				{ "13600000003", "", "密码不能为空" }, { "13600000003", "abc12", "密码长度不能少于6位" },
				{ "13600000003", "abcdefghij123456789", "密码长度不能超过18位" } };
		for (String[] r : refused) {
			type(done, R.id.userland_user, r[0]);
			type(done, R.id.userland_pass, r[1]);
			click(done, R.id.userland_button_land);
			assertEquals(r[2], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(0, server.calls("mallWechatReguser"));
		// 已有账号密码不对：显示后台的话，留在本页
		type(done, R.id.userland_user, "13800000000");
		type(done, R.id.userland_pass, "abcdef");
		click(done, R.id.userland_button_land);
		untilToast("密码错误");
		assertFalse(done.isFinishing());

		type(done, R.id.userland_user, "new@txds.com");
		type(done, R.id.userland_pass, "abcdefghij12345678");
		click(done, R.id.userland_button_land);
		until(done::isFinishing);
		Intent result = shadowOf(done).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
		assertEquals("oWX_new_0003", result.getStringExtra("OPENID"));
		assertEquals("小明", result.getStringExtra("NICKNAME"));
		assertEquals("http://localhost:8686/img/head.png", result.getStringExtra("HEADIMGURL"));

		// 带着这个 OPENID 打开登录页即用微信登录
		UserLogin login = Robolectric.buildActivity(UserLogin.class, new Intent().putExtras(result)).setup().get();
		untilToast("new@txds.com，登录成功");
		assertTrue(login.isFinishing());
	}
}

package com.evvovio.appplatform.communication.manage;

import static com.evvovio.txds.AppTestSupport.startApp;
import static com.evvovio.txds.AppTestSupport.until;
import static com.evvovio.txds.AppTestSupport.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.ui.HomeActivity;
import com.evvovio.appplatform.common.ui.UserLogin;
import com.evvovio.appplatform.common.utils.Utils;
import com.evvovio.txds.BackendTest;
import com.evvovio.txds.R;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Chat login against the XMPP server that stubs/prosody/start.sh runs on this machine. */
@RunWith(RobolectricTestRunner.class)
public class XmppLoginTest extends BackendTest {

	private static final String USER = "13800000000";

	@Before
	public void setUp() throws Exception {
		// a new chat account (prosody keeps accounts and rosters between runs): its name as resetUserName makes it,
		// its password the MD5 the app sends
		prosodyctl("deluser", Utils.resetUserName(USER) + "@localhost");
		assertEquals(0, prosodyctl("register", Utils.resetUserName(USER), "localhost", Utils.get32MD5Str("123456")));
	}

	private static int prosodyctl(String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList("prosodyctl", "--config", "stubs/prosody/prosody.cfg.lua"));
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).inheritIO().start().waitFor();
	}

	/** Logs in on a new login screen with "remember" ticked. */
	private UserLogin login(String password) throws InterruptedException {
		UserLogin screen = Robolectric.buildActivity(UserLogin.class).setup().get();
		joinAppThreads(); // the screen's chat logout has ended
		((EditText) screen.findViewById(R.id.userland_user)).setText(USER);
		((CheckBox) screen.findViewById(R.id.regist_check)).setChecked(true);
		EditText pass = (EditText) screen.findViewById(R.id.userland_pass);
		shadowOf(screen).setCurrentFocus(pass); // the user is typing in the password field
		pass.setText(password);
		screen.findViewById(R.id.userland_button_land).performClick();
		return screen;
	}

	@Test
	public void loginJoinsChatAndAddsMerchantAndTheRememberedLoginJoinsAgainAtStart() throws Exception {
		final UserLogin screen = login("123456");
		untilToast(screen.getString(R.string.xmpp_login_success));
		assertEquals(USER, BaseApplication.getInstance().getLogId());
		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		assertNotNull(connection.getRoster().getEntry("txds@merchants"));

		// a new login screen drops the chat connection and the log id
		Robolectric.buildActivity(UserLogin.class).setup();
		joinAppThreads(); // its chat logout has ended, so it can't drop the next start's connection
		assertFalse(connection.isConnected());
		assertEquals("", BaseApplication.getInstance().getLogId());

		// the next start logs in with the remembered account: welcome, then the chat again
		BaseApplication.getInstance().setUser(null);
		ShadowToast.reset();
		assertEquals(HomeActivity.class.getName(), startApp().getComponent().getClassName());
		assertEquals(1, server.calls("mall_login"));
		assertTrue(ShadowToast.showedToast("13800000000，登录成功"));
		assertEquals(100, BaseApplication.getInstance().getUserInfo().getIntegral_amount());
		until(() -> USER.equals(BaseApplication.getInstance().getLogId()));
		assertTrue(XmppConnectionManager.getInstance().getConnection().isAuthenticated());
	}

	@Test
	public void wrongPasswordFailsChatLogin() throws Exception {
		final UserLogin screen = login("654321");
		untilToast(screen.getString(R.string.xmpp_login_fail));
		assertFalse(USER.equals(BaseApplication.getInstance().getLogId()));
	}
}

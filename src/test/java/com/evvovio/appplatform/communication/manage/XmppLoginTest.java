package com.evvovio.appplatform.communication.manage;

import static com.evvovio.txds.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.ui.SplashActivity;
import com.evvovio.appplatform.common.ui.UserLogin;
import com.evvovio.appplatform.common.utils.SharedPreferencesUtils;
import com.evvovio.appplatform.common.utils.Utils;
import com.evvovio.txds.BackendTest;
import com.evvovio.txds.R;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Chat login against the XMPP server that stubs/prosody/start.sh runs on this machine. */
@RunWith(RobolectricTestRunner.class)
public class XmppLoginTest extends BackendTest {

	private static final String USER = "13800000000";

	@Before
	public void setUp() throws Exception {
		// the chat account: its name as resetUserName makes it, its password the MD5 the app sends
		Process p = new ProcessBuilder("prosodyctl", "--config", "stubs/prosody/prosody.cfg.lua", "register",
				Utils.resetUserName(USER), "localhost", Utils.get32MD5Str("123456")).inheritIO().start();
		assertEquals(0, p.waitFor());
	}

	@After
	public void tearDown() {
		XmppConnectionManager.getInstance().disconnect(true);
	}

	private UserLogin login(String password) {
		UserLogin screen = Robolectric.buildActivity(UserLogin.class).setup().get();
		until(() -> "".equals(BaseApplication.getInstance().getLogId()));
		((EditText) screen.findViewById(R.id.userland_user)).setText(USER);
		EditText pass = (EditText) screen.findViewById(R.id.userland_pass);
		shadowOf(screen).setCurrentFocus(pass); // the user is typing in the password field
		pass.setText(password);
		screen.findViewById(R.id.userland_button_land).performClick();
		return screen;
	}

	@Test
	public void loginJoinsChatAndAddsMerchant() {
		final UserLogin screen = login("123456");
		until(() -> screen.getString(R.string.xmpp_login_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(USER, BaseApplication.getInstance().getLogId());
		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		assertNotNull(connection.getRoster().getEntry("txds@merchants"));

		// a new login screen drops the chat connection and the log id
		Robolectric.buildActivity(UserLogin.class).setup();
		until(() -> !connection.isConnected());
		until(() -> "".equals(BaseApplication.getInstance().getLogId()));
	}

	@Test
	public void wrongPasswordFailsChatLogin() {
		final UserLogin screen = login("654321");
		until(() -> screen.getString(R.string.xmpp_login_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(USER.equals(BaseApplication.getInstance().getLogId()));
	}

	@Test
	public void rememberedLoginJoinsChatAtStart() {
		SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(BaseApplication.getInstance());
		prefs.put("ISFISRTENTRY", false, false);
		prefs.put("STORE_LOGIN_REMEMBER", true, false);
		prefs.put("STORE_LOGIN_USERNAME", USER, false);
		prefs.put("STORE_LOGIN_PASSWORD", "123456", false);
		Robolectric.buildActivity(SplashActivity.class).setup();
		until(() -> USER.equals(BaseApplication.getInstance().getLogId()));
		assertNotNull(XmppConnectionManager.getInstance().getConnection().getRoster().getEntry("txds@merchants"));
	}
}

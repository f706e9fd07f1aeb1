/*
 * Tests how AppConfig turns tags into screens, plus the home page's e-mail entry. The first test
 * marks only one mail client as installed, opens the e-mail dialog from the home screen twice and
 * checks which tap launches an app. The second builds Category and EPortalHomeInfo beans from the
 * same JSON and expects intentConfig and intentEPortal to agree on each tag. The third shows that
 * link sends a user who is not logged in to UserLogin, and once a user is set, opens OrderActivity
 * only for ORDER_GOODS, answering other tags with a toast.
 */
package com.evvovio.appplatform.common.utils;

import static com.evvovio.txds.AppTestSupport.findByText;
import static com.evvovio.txds.AppTestSupport.splashToHome;
import static com.evvovio.txds.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.bean.Category;
import com.evvovio.appplatform.common.bean.EPortalHomeInfo;
import com.evvovio.appplatform.common.bean.UserInfo;
import com.evvovio.appplatform.common.ui.HomeActivity;
import com.evvovio.appplatform.common.ui.MerchantsActivity;
import com.evvovio.appplatform.common.ui.UserLogin;
import com.evvovio.appplatform.sell.ui.OrderActivity;
import com.evvovio.txds.BackendTest;
import com.evvovio.txds.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest extends BackendTest {

	/**
	 * One Gson instance, shared by the tests, that turns literal JSON into the app's beans.
	 */
	private static final Gson GSON = new Gson();

	/** The home page's e-mail activity (tag 85) lists the three clients and opens the tapped one if installed. */
	@Test
	public void emailActivityOpensTheTappedMailClient() throws Exception {
		final HomeActivity home = splashToHome();
		// Registering a launcher activity for this component makes the package manager report Sina
		// mail as installed; QQ mail gets no entry.
		ComponentName sina = new ComponentName("com.sina.mail", "com.sina.mail.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(home.getPackageManager()).addActivityIfNotPresent(sina);
		shadowOf(home.getPackageManager()).addIntentFilterForActivity(sina, launcher);
		// The e-mail tile appears only after the home page has loaded its data, so the test waits
		// for its label.
		until(() -> findByText(home.getWindow().getDecorView(), "电子邮箱") != null);

		for (int pick : new int[] {1, 0}) { // Sina mail is installed, QQ mail is not
			((View) findByText(home.getWindow().getDecorView(), "电子邮箱").getParent()).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			GridView grid = (GridView) dialog.findViewById(R.id.email);
			// The grid always lists three clients, whether or not they are installed.
			assertEquals(3, grid.getAdapter().getCount());
			View cell = grid.getAdapter().getView(pick, null, grid);
			assertEquals(pick == 1 ? "新浪邮箱" : "QQ邮箱", ((TextView) cell).getText().toString());
			// Choosing a client must close the dialog before anything is launched.
			grid.performItemClick(cell, pick, pick);
			assertFalse(dialog.isShowing());
			Intent opened = shadowOf(home).getNextStartedActivity();
			// For QQ mail, which is not installed, nothing is started and opened is null, so the
			// expected component is null too.
			assertEquals(pick == 1 ? sina : null, opened == null ? null : opened.getComponent());
		}
	}

	@Test
	public void tagsMapToTheScreensOfThisAppOnly() {
		// Any real activity works as the context; OrderActivity is used because it builds without
		// extra setup.
		Activity context = Robolectric.buildActivity(OrderActivity.class).setup().get();
		// A null class means both methods must return null. Here 122 maps to MerchantsActivity,
		// while 98 and the unknown 999 map to nothing.
		Object[][] cases = {{"122", MerchantsActivity.class}, {"98", null} /* WebActivity */, {"999", null}};
		for (Object[] c : cases) {
			// The same JSON fills both bean types, so both mappings see the same tag.
			String json = "{\"tag\":\"" + c[0] + "\",\"cateName\":\"x\"}";
			Intent config = AppConfig.intentConfig(GSON.fromJson(json, Category.class), context);
			Intent portal = AppConfig.intentEPortal(GSON.fromJson(json, EPortalHomeInfo.class), context);
			if (c[1] == null) {
				assertNull(config);
				assertNull(portal);
			} else {
				assertEquals(((Class<?>) c[1]).getName(), config.getComponent().getClassName());
				assertEquals(((Class<?>) c[1]).getName(), portal.getComponent().getClassName());
			}
		}
	}

	@Test
	public void linkAsksForLoginThenOpensOnlyScreensOfThisApp() {
		Activity context = Robolectric.buildActivity(OrderActivity.class).setup().get();
		// No user is set yet, so link must send the user to the login screen instead of the
		// orders.
		AppConfig.link(context, AppConfig.ORDER_GOODS);
		assertEquals(UserLogin.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());

		// A minimal user with an id and a name is enough for link to treat the session as logged
		// in.
		BaseApplication.getInstance().setUser(GSON.fromJson("{\"userid\":\"1\",\"username\":\"13800000000\"}", UserInfo.class));
		for (String tag : new String[] {AppConfig.ORDER_HOTEL, "no_such_tag"}) {
			// Clearing toasts makes each pass check the toast from its own link call.
			ShadowToast.reset();
			AppConfig.link(context, tag);
			assertNull(shadowOf(context).getNextStartedActivity());
			assertEquals(context.getString(R.string.waiting_for_develop), ShadowToast.getTextOfLatestToast());
		}
		// The same tag that asked for login now opens the orders screen itself.
		AppConfig.link(context, AppConfig.ORDER_GOODS);
		Intent orders = shadowOf(context).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), orders.getComponent().getClassName());
		// ORDER_GOODS opens the orders filtered to "bepaid".
		assertEquals("bepaid", orders.getStringExtra("tradeStatus"));
	}
}

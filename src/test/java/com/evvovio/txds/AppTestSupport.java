package com.evvovio.txds;

import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.baidu.location.LocationClient;
import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.bean.ThemeStyle;
import com.evvovio.appplatform.common.bean.UserInfo;
import com.evvovio.appplatform.pay.Keys;
import com.evvovio.appplatform.sell.ui.OrderDetailActivity;
import com.evvovio.server.BackendServer;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import com.evvovio.appplatform.common.ui.HomeActivity;
import com.evvovio.appplatform.common.ui.SplashActivity;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Waits for the app's background answers, which arrive on the main looper, and finds views by text. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	public static void until(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end)
					fail("timed out waiting");
				ShadowLooper.idleMainLooper();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		ShadowLooper.idleMainLooper();
	}

	public static View findByText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findByText(group.getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	// ---- orders (issue 5) ----

	/**
	 * The backend's theme and user, set as the splash's theme step and the login set them. The order screen's
	 * statics, which outlive a test, start as on a new start; pay.Keys, which reads the theme once, when it loads,
	 * loads here at the latest, with the backend's theme.
	 */
	public static void themeAndUser(BackendServer backend, String account) {
		Gson gson = new Gson();
		BaseApplication.getInstance().setThemeStyle(gson.fromJson(backend.theme(), ThemeStyle.class));
		BaseApplication.getInstance().setUser(gson.fromJson(backend.user(account), UserInfo.class));
		OrderDetailActivity.isRetrun = false;
		OrderDetailActivity.ordedId = null;
		Keys.PUBLIC.length();
	}

	/** Opens an order's detail (tradeStatus 0: the screen takes the order's own status) and waits for its answer. */
	public static ActivityController<OrderDetailActivity> orderDetail(String orderId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("tradeStatus", 0);
		ActivityController<OrderDetailActivity> c = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
		final OrderDetailActivity a = c.get();
		until(() -> a.findViewById(R.id.root_layout).getVisibility() == View.VISIBLE
				|| a.findViewById(R.id.empty_result).getVisibility() == View.VISIBLE);
		return c;
	}

	public static OrderDetailActivity openOrder(String orderId) {
		return orderDetail(orderId).get();
	}

	// ---- issue 3: start the app, type and tap on a screen, wait for a toast ----

	/** Launches SplashActivity, skips the guide when it shows, and returns the Intent it opens next. */
	public static Intent startApp() {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		View skip = findByText(splash.findViewById(R.id.splash_guide), "跳过");
		if (skip != null)
			skip.performClick();
		until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** The device moves to lat/lon while the map screen is away; back on the screen it gets that fix. */
	public static void fixAt(ActivityController<?> screen, double lat, double lon) {
		screen.pause();
		LocationClient.setMockPosition(lat, lon, 20f);
		screen.resume();
		ShadowLooper.idleMainLooper();
	}

	public static void untilToast(String text) {
		until(() -> ShadowToast.showedToast(text));
	}

	/** Starts the app and opens the home screen it goes to. */
	public static HomeActivity splashToHome() {
		return Robolectric.buildActivity(HomeActivity.class, startApp()).setup().get();
	}
}

package com.evvovio.txds;

import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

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

	// ---- issue 6: the app's start, as a user makes it ----

	/** Starts the app (SplashActivity), skips any guide and opens the home screen it goes to. */
	public static com.evvovio.appplatform.common.ui.HomeActivity splashToHome() {
		final com.evvovio.appplatform.common.ui.SplashActivity splash = org.robolectric.Robolectric
				.buildActivity(com.evvovio.appplatform.common.ui.SplashActivity.class).setup().get();
		View skip = findByText(splash.findViewById(R.id.splash_guide), "跳过");
		if (skip != null) // the guide shows on the first start only
			skip.performClick();
		until(() -> org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null);
		return org.robolectric.Robolectric.buildActivity(com.evvovio.appplatform.common.ui.HomeActivity.class,
				org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity()).setup().get();
	}
}

package com.evvovio.txds;

import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvovio.appplatform.common.ui.SplashActivity;

import org.robolectric.Robolectric;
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

	public static void untilToast(String text) {
		until(() -> ShadowToast.showedToast(text));
	}
}

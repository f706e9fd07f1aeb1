package com.evvovio.appplatform.common.ui;

import static com.evvovio.txds.AppTestSupport.findByText;
import static com.evvovio.txds.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvovio.txds.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** No backend: the guide is skipped, the splash goes home, and the home page shows its error view. */
	@Test
	public void splashWithoutBackendEndsAtHomeErrorView() {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		FrameLayout guide = (FrameLayout) splash.findViewById(R.id.splash_guide);
		View skip = findByText(guide, "跳过");
		assertNotNull(skip);
		skip.performClick();
		until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		final View unexpected = home.findViewById(R.id.home_unexpected_layout);
		until(() -> unexpected.getVisibility() == View.VISIBLE);
		assertEquals(home.getString(R.string.network_error),
				((TextView) unexpected.findViewById(R.id.unexpected_text)).getText().toString());
	}
}

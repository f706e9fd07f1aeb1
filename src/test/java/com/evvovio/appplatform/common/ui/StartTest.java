/*
 * Starts the app without a backend: the start still ends by opening the home page, and the home
 * page built from that Intent shows its error view with the network error text.
 */
package com.evvovio.appplatform.common.ui;

import static com.evvovio.txds.AppTestSupport.startApp;
import static com.evvovio.txds.AppTestSupport.until;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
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
		// startApp runs the whole splash and returns the Intent it started.
		Intent next = startApp();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		final View unexpected = home.findViewById(R.id.home_unexpected_layout);
		// The error view appears only after the failed load, so it is polled.
		until(() -> unexpected.getVisibility() == View.VISIBLE);
		assertEquals(home.getString(R.string.network_error),
				((TextView) unexpected.findViewById(R.id.unexpected_text)).getText().toString());
	}
}

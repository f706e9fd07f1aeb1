/*
 * Checks the in-app update path while the test backend reports version 2. startAndAnswer launches
 * the splash screen, skips the guide if it appears, waits for the update dialog, taps one of its
 * buttons and asserts the splash then opens HomeActivity. download builds DownLoadService from the
 * Intent the splash started and runs one start command. The first test follows the accepted update
 * through to the install offer, then checks that a repeat tap is refused while the service is
 * listed as running. The second test covers missing storage, the cancel button and a failing
 * download.
 */
package com.evvovio.appplatform.common.ui;

import static com.evvovio.txds.AppTestSupport.findByText;
import static com.evvovio.txds.AppTestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.evvovio.appplatform.common.service.DownLoadService;
import com.evvovio.txds.BackendTest;
import com.evvovio.txds.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest extends BackendTest {

	/**
	 * Runs before each test, so every splash start finds a newer version and shows the update
	 * dialog.
	 */
	@Before
	public void setUp() {
		server.setLatestVersion(2); // the installed app is version 1
	}

	/** Starts the app and answers its update dialog with the given button; the splash then goes home. */
	private static SplashActivity startAndAnswer(int button) {
		// setup() takes the activity through create, start and resume, so the version check begins
		// here.
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The skip text only exists while the guide shows; findByText returns null otherwise, and
		// the click is skipped.
		View skip = findByText(splash.findViewById(R.id.splash_guide), "跳过");
		if (skip != null)
			skip.performClick();
		// until polls for up to 15 seconds, idling the main looper between checks, because the
		// dialog only appears once the backend's answer is delivered there.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// Both buttons must end on the home screen, so this wait and the assertion hold for either
		// answer.
		until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		return splash;
	}

	private static DownLoadService download(Intent intent) {
		// startCommand(0, 1) passes flags 0 and start id 1, which starts the download as a real
		// start would.
		return Robolectric.buildService(DownLoadService.class, intent).create().startCommand(0, 1).get();
	}

	@Test
	public void updateDownloadsTheNewApkAndOffersItsInstall() throws Exception {
		// The storage state is read when the update is accepted, so it has to be set before the
		// tap.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SplashActivity splash = startAndAnswer(R.id.positiveButton);
		// getNextStartedService removes the Intent from the queue, so a later call sees only newer
		// starts.
		Intent start = shadowOf(splash).getNextStartedService();
		assertEquals(DownLoadService.class.getName(), start.getComponent().getClassName());
		assertEquals(server.baseUrl() + "/download/app.apk", start.getStringExtra("apk_url"));

		// the download's thread ends by offering the install; its Intent joins the app's one queue of started
		// activities, so it is taken before the app starts again
		final DownLoadService service = download(start);
		// The wait ends once the service has called stopSelf.
		until(shadowOf(service)::isStoppedBySelf);
		Intent install = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install Intent points at the saved file through its data URI path.
		File apk = new File(install.getData().getPath());
		assertArrayEquals(server.apkBytes(), Files.readAllBytes(apk.toPath()));

		// while the system lists the service as running, a second update tap only says so
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		// A fake running-service entry with this component makes the app believe the download is
		// still in progress.
		running.service = new ComponentName(service, DownLoadService.class);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		SplashActivity again = startAndAnswer(R.id.positiveButton);
		assertEquals(again.getString(R.string.download_new_version), ShadowToast.getTextOfLatestToast());
		// A null here shows that the second tap started no new download.
		assertNull(shadowOf(again).getNextStartedService());
	}

	@Test
	public void updateIsSkippedWithoutStorageOrOnCancelAndAFailedDownloadOffersNothing() {
		// With storage removed the accepted update must toast and start nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SplashActivity splash = startAndAnswer(R.id.positiveButton);
		assertEquals(splash.getString(R.string.no_exist_sd), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(splash).getNextStartedService());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The negative button declines the update, so no service is queued even with storage
		// mounted.
		assertNull(shadowOf(startAndAnswer(R.id.negativeButton)).getNextStartedService());

		// A URL for a file the test expects the download to fail on; the service must still stop
		// itself, but offer no install.
		final DownLoadService service = download(new Intent().putExtra("apk_url", server.baseUrl() + "/download/none.apk"));
		until(shadowOf(service)::isStoppedBySelf);
		assertNull(shadowOf(service).getNextStartedActivity());
	}
}

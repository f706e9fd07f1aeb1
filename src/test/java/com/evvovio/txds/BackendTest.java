package com.evvovio.txds;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.communication.manage.XmppConnectionManager;
import com.evvovio.framework.cachefoundation.http.VolleyHttpClient;
import com.evvovio.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Tests that talk to the backend stand-in on the app's server_url (localhost:8686), new for each test.
 * Before the backend stops, the test's own app work ends, so none of it reaches the next test: its screens are
 * destroyed (that stops their XMPP time-out threads), its HTTP requests are answered, the app's plain threads
 * (XMPP login and logout, download, payment) finish, and the chat connection is closed.
 */
public abstract class BackendTest {
	protected BackendServer server;
	private final List<Activity> screens = new ArrayList<>();
	private Set<Thread> threadsBefore;

	@Before
	public void startBackend() {
		server = BackendServer.start(8686);
		threadsBefore = Thread.getAllStackTraces().keySet();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle state) { screens.add(a); }
			public void onActivityStarted(Activity a) { }
			public void onActivityResumed(Activity a) { }
			public void onActivityPaused(Activity a) { }
			public void onActivityStopped(Activity a) { }
			public void onActivitySaveInstanceState(Activity a, Bundle state) { }
			public void onActivityDestroyed(Activity a) { }
		});
	}

	@After
	public void stopBackend() throws Exception {
		for (Activity screen : screens)
			if (!screen.isDestroyed())
				new Instrumentation().callActivityOnDestroy(screen);
		Field pool = VolleyHttpClient.class.getDeclaredField("pool");
		pool.setAccessible(true);
		ExecutorService requests = (ExecutorService) pool.get(BaseApplication.getInstance().getVolleyHttpClient());
		requests.shutdown();
		assertTrue("HTTP requests still running", requests.awaitTermination(30, TimeUnit.SECONDS));
		joinAppThreads();
		XmppConnectionManager.getInstance().disconnect(true);
		server.stop();
	}

	/** Waits for the app's plain threads started during this test. */
	protected void joinAppThreads() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!threadsBefore.contains(t) && !t.isDaemon() && t.getName().startsWith("Thread-")) {
				t.join(30000);
				assertFalse("the app's thread is still running: " + t, t.isAlive());
			}
	}
}

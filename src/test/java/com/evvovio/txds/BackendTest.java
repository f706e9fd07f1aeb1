package com.evvovio.txds;

import com.evvovio.server.BackendServer;

import org.junit.After;
import org.junit.Before;

/** Tests that talk to the backend stand-in on the app's server_url (localhost:8686), new for each test. */
public abstract class BackendTest {
	protected BackendServer server;

	@Before
	public void startBackend() {
		server = BackendServer.start(8686);
	}

	@After
	public void stopBackend() {
		server.stop();
	}
}

/*
 * Holds one shared XMPP connection for the process. login drops an already authenticated
 * connection, and creates and connects a new one when needed using resource-based settings. It
 * then authenticates. Any failure disconnects and clears the connection, so the next login starts
 * fresh. getConnection returns null before login and after a clearing disconnect.
 */
package com.evvovio.appplatform.communication.manage;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.txds.R;

/** XMPP 连接（单例）：服务器地址来自字符串资源 xmpp_host / xmpp_port / xmpp_service */
public class XmppConnectionManager {

	private static final XmppConnectionManager INSTANCE = new XmppConnectionManager();

	/**
	 * volatile so that getConnection and disconnect, which are not synchronized, see the
	 * connection that login last set.
	 */
	private volatile XMPPConnection connection;

	private XmppConnectionManager() {
	}

	public static XmppConnectionManager getInstance() {
		return INSTANCE;
	}

	// 连接并登录，成功返回 true；失败断开连接返回 false
	public synchronized boolean login(String account, String password) {
		XMPPConnection conn = connection;
		// An authenticated connection is dropped, so every login starts a new session; a connected
		// but unauthenticated connection is reused.
		if (conn != null && conn.isAuthenticated()) {
			conn.disconnect();
			conn = null;
		}
		try {
			if (conn == null || !conn.isConnected()) {
				conn = new XMPPConnection(configuration());
				// Stored before connect, so a failure in connect or login can be cleaned up by
				// disconnect(true).
				connection = conn;
				conn.connect();
			}
			conn.login(account, password);
			return true;
		} catch (XMPPException e) {
			disconnect(true);
			return false;
		} catch (IllegalStateException e) {
			disconnect(true);
			return false;
		}
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	// clear 为 true 时同时丢掉连接对象，下次登录重新建立
	public void disconnect(boolean clear) {
		XMPPConnection conn = connection;
		if (conn == null)
			return;
		if (conn.isConnected())
			conn.disconnect();
		// With clear false, getConnection still returns the disconnected object; login then builds
		// a new connection because that object is not connected.
		if (clear)
			connection = null;
	}

	private static ConnectionConfiguration configuration() {
		BaseApplication app = BaseApplication.getInstance();
		ConnectionConfiguration config = new ConnectionConfiguration(app.getString(R.string.xmpp_host),
				Integer.parseInt(app.getString(R.string.xmpp_port)), app.getString(R.string.xmpp_service));
		config.setSASLAuthenticationEnabled(true);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		// With reconnection off, a dropped link stays down until the next login call.
		config.setReconnectionAllowed(false);
		return config;
	}
}

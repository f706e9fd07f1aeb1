/*
 * Adds a roster entry with no groups and reports a server rejection as false instead of throwing.
 */
package com.evvovio.appplatform.communication.manage;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPException;

public class XmppService {

	// 加联系人（无分组），成功返回 true
	public static boolean addUser(Roster roster, String jid, String name) {
		try {
			roster.createEntry(jid, name, null);
			return true;
		} catch (XMPPException e) {
			return false;
		}
	}
}

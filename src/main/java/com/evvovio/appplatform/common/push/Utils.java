/*
 * Two static helpers that read app-local settings. One reports whether the bind flag is set in the
 * private "push" preferences. The other returns a manifest meta-data value by key from this
 * package's ApplicationInfo.
 */
package com.evvovio.appplatform.common.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {

	private static final String PREFS = "push";
	private static final String KEY_BIND = "bind_flag";

	// "bind_flag" 由推送接收方在绑定成功时写入（本应用没有接收方），否则每次启动都会 startWork
	public static boolean hasBind(Context context) {
		// Returns false both when the flag was never written and when the preference file does not
		// exist yet.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_BIND, false);
	}

	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data at all. Values declared as
			// numbers or booleans come back through toString, so 123 is returned as "123".
			Object value = info.metaData == null ? null : info.metaData.get(key);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}

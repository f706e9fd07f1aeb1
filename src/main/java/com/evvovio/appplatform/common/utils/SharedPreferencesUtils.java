/*
 * Reads and writes boolean and string settings in one private preferences file, opened through the
 * application context. Each getInstance call builds a new wrapper. Each put opens its own editor
 * and writes one key, either synchronously or asynchronously.
 */
package com.evvovio.appplatform.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** 应用设置（一个 SharedPreferences 文件） */
public class SharedPreferencesUtils {

	private static final String FILE = "app_settings";
	private final SharedPreferences sp;

	private SharedPreferencesUtils(Context context) {
		// Going through the application context keeps the wrapper from holding on to an activity.
		sp = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	// 不缓存实例：系统已按文件缓存 SharedPreferences，静态实例会留住旧 Application 的设置
	public static SharedPreferencesUtils getInstance(Context context) {
		return new SharedPreferencesUtils(context);
	}

	public boolean getValueByKey(String key, boolean def) {
		return sp.getBoolean(key, def);
	}

	public String getValueByKey(String key, String def) {
		return sp.getString(key, def);
	}

	public void put(String key, boolean value, boolean commit) {
		// One key per call; saving several keys means several separate commits or applies.
		save(sp.edit().putBoolean(key, value), commit);
	}

	public void put(String key, String value, boolean commit) {
		save(sp.edit().putString(key, value), commit);
	}

	// 第三个参数：true 同步 commit()，false 异步 apply()
	private static void save(SharedPreferences.Editor editor, boolean commit) {
		if (commit)
			editor.commit();
		else
			editor.apply();
	}
}

package com.evvovio.appplatform.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** 应用设置（一个 SharedPreferences 文件） */
public class SharedPreferencesUtils {

	private static final String FILE = "app_settings";
	private static SharedPreferencesUtils instance;
	private final Context app;
	private final SharedPreferences sp;

	private SharedPreferencesUtils(Context context) {
		app = context.getApplicationContext();
		sp = app.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	// Application 换了（如每个测试各有一个）就换成它的设置，不留旧的
	public static synchronized SharedPreferencesUtils getInstance(Context context) {
		if (instance == null || instance.app != context.getApplicationContext())
			instance = new SharedPreferencesUtils(context);
		return instance;
	}

	public boolean getValueByKey(String key, boolean def) {
		return sp.getBoolean(key, def);
	}

	public String getValueByKey(String key, String def) {
		return sp.getString(key, def);
	}

	public void put(String key, boolean value, boolean commit) {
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

/*
 * Looks up resource ids by name and type in the context's own package through
 * Resources.getIdentifier. Each public method fixes one resource type. A name that is not found
 * yields 0, which callers must check before using the id.
 */
package com.evvovio.appplatform.common.utils;

import android.content.Context;

/** 按名字查资源 id（找不到返回 0） */
public class ResourceUtil {

	private static int get(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return get(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return get(context, name, "layout");
	}

	public static int getStringId(Context context, String name) {
		return get(context, name, "string");
	}

	public static int getDrawableId(Context context, String name) {
		return get(context, name, "drawable");
	}

	public static int getDimenId(Context context, String name) {
		return get(context, name, "dimen");
	}

	public static int getStringArrayId(Context context, String name) {
		// The type here is "array", so the lookup also covers integer arrays and typed arrays with
		// that name.
		return get(context, name, "array");
	}
}

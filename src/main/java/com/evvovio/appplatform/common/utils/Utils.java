/*
 * Static helpers: server URL building, mapping request status to error text and images, colour
 * parsing, intents for calls and apps, MD5 hex, XMPP user names, content URI to file path, and
 * simple text checks. It also drives ViewPager auto-advance with a Handler on the main looper. The
 * PAGERS map is the only shared state; it ties each pager to one mutable page count, and its weak
 * keys let a pager's entry go once the pager is collected.
 */
package com.evvovio.appplatform.common.utils;

import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.view.CustomDialog;
import com.evvovio.txds.R;

public class Utils {

	/**
	 * Milliseconds between automatic page turns.
	 */
	private static final long PAGE_DELAY = 4000;
	// 每个 ViewPager 只有一个自动翻页任务，再次调用只更新页数
	private static final Map<ViewPager, int[]> PAGERS = new WeakHashMap<ViewPager, int[]>();

	public static String createServerUrl(String path) {
		// Joined without a separator, so the path must supply any slash that server_url lacks.
		return BaseApplication.getInstance().getString(R.string.server_url) + path;
	}

	public static String error(int status, Context context, String message) {
		// A negative status is treated as a network failure; e.g. status -1 gives the
		// network_error string, while status 500 gives the passed message.
		return status < 0 ? context.getString(R.string.network_error) : message;
	}

	public static int errorImg(int status) {
		return status < 0 ? R.drawable.network_error : R.drawable.empty_content;
	}

	public static int getSimpleColor(String color) {
		if (color != null) {
			color = color.trim();
			try {
				// A '#' is added when missing, so "ff0000" and "#ff0000" both parse to red;
				// unparseable input falls through to gray.
				return Color.parseColor(color.startsWith("#") ? color : "#" + color);
			} catch (IllegalArgumentException e) {
			}
		}
		// Null or invalid colour strings give gray.
		return Color.GRAY;
	}

	public static Intent intentEPortal(Context context, String className) {
		Intent intent = new Intent();
		try {
			// If the class is not found, the intent is returned with no target class.
			intent.setClass(context, Class.forName(className));
		} catch (ClassNotFoundException e) {
		}
		return intent;
	}

	public static void call(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// 用户取消（返回键/点外面）未登录提示框时关闭页面；点"去登录"按钮只 dismiss，页面留着等登录结果
	public static void filishDialog(CustomDialog dialog, final Activity activity) {
		// This replaces any cancel listener already set on the dialog.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				activity.finish();
			}
		});
	}

	public static String get32MD5Str(String str) {
		try {
			// The input is encoded as UTF-8, and each digest byte becomes two lowercase hex
			// digits, 32 characters in all.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			// Checked exceptions are rethrown unchecked, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}

	// 登录名 -> XMPP 用户名 (node)：转小写，'@' 换成 "_at_"，其余不变
	public static String resetUserName(String userName) {
		return userName.toLowerCase().replace("@", "_at_");
	}

	public static int getVersionByPackage(Context context, String pkg) {
		try {
			return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns 0 when the package is not installed.
			return 0;
		}
	}

	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null)
			return null;
		String scheme = uri.getScheme();
		// A URI with no scheme is treated as a plain file path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme))
			return uri.getPath();
		if (!ContentResolver.SCHEME_CONTENT.equals(scheme))
			return null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
		if (cursor == null)
			return null;
		try {
			// Returns null when the query yields no rows; the cursor is closed either way.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isMobileNO(String mobiles) {
		// Exactly 11 digits, the first being 1; e.g. "13800000000" passes, while ten digits or a
		// leading 2 fail.
		return mobiles != null && mobiles.matches("1\\d{10}");
	}

	public static void openApp(Context context, String packageName, Dialog dialog) {
		// Null when the package has no launch activity; the dialog is dismissed in either case.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null)
			context.startActivity(intent);
		if (dialog != null)
			dialog.dismiss();
	}

	// 自动轮播：挂在窗口上时每隔几秒翻到下一页，离开窗口时停止
	public static void refresh(final ViewPager pager, int count) {
		// A repeat call for the same pager only changes the shared count array, so the running
		// task sees the new count without a second Handler or listener.
		int[] size = PAGERS.get(pager);
		if (size != null) {
			size[0] = count;
			return;
		}
		// A one-element array lets the Runnable and later calls share one mutable count.
		final int[] pages = { count };
		PAGERS.put(pager, pages);
		final Handler handler = new Handler(Looper.getMainLooper());
		final Runnable next = new Runnable() {
			@Override
			public void run() {
				// With a count of 0 or 1 the task only reschedules; e.g. with count 3 on page 2 it
				// moves to (2+1)%3 = 0.
				if (pages[0] > 1)
					pager.setCurrentItem((pager.getCurrentItem() + 1) % pages[0], true);
				// Reposts itself, so it runs every PAGE_DELAY until removed on detach.
				handler.postDelayed(this, PAGE_DELAY);
			}
		};
		pager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				// Removing before posting keeps at most one pending run after repeated attach
				// events.
				handler.removeCallbacks(next);
				handler.postDelayed(next, PAGE_DELAY);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				handler.removeCallbacks(next);
			}
		});
		// A pager that is already attached gets no onViewAttachedToWindow call, so the loop is
		// started here.
		if (pager.getWindowToken() != null)
			handler.postDelayed(next, PAGE_DELAY);
	}

	public static void relationEditTextClear(final EditText editText, final Button button) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text triggers afterTextChanged, which hides the button.
				editText.setText("");
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Visibility changes only on text edits, so the button keeps its initial state
				// until the first change.
				button.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	public static boolean veiwIsNull(EditText editText) {
		// Whitespace counts as content here.
		return editText.getText().toString().length() == 0;
	}
}

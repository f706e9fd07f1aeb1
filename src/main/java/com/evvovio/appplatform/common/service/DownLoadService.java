/*
 * Downloads an APK on a background thread and hands it to the package installer. onStartCommand
 * reads the "apk_url" extra and stops at once if the URL is missing or empty. Otherwise it starts
 * a thread that writes the file under external storage as <package>.apk, opens the install screen,
 * and stops the start request by its own id. download streams into a .part file first and then
 * renames it over the target, so an interrupted download never replaces an earlier finished file.
 * isServiceRunning checks the running-service list by class name.
 */
package com.evvovio.appplatform.common.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

/** 下载新版本 APK（extra "apk_url"）到外部存储，完成后打开安装界面并结束自己 */
public class DownLoadService extends Service {

	private static final String TAG = "DownLoadService";

	/**
	 * Matches by fully qualified class name against each service the ActivityManager reports as
	 * running. getClassName supplies the matching name for this service.
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className))
				return true;
		}
		return false;
	}

	public static String getClassName() {
		return DownLoadService.class.getName();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// The intent can be null when the service is restarted, so a null intent is handled the
		// same as a missing URL.
		final String url = intent == null ? null : intent.getStringExtra("apk_url");
		if (url == null || url.isEmpty()) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// Network I/O is not allowed on the main thread, so the download runs on its own thread
		// and onStartCommand returns at once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				File apk = new File(Environment.getExternalStorageDirectory(), getPackageName() + ".apk");
				try {
					download(url, apk);
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (Exception e) {
					Log.e(TAG, "download failed: " + url, e);
				}
				// Runs after both success and failure. Stopping by startId means a start request
				// that arrived in the meantime keeps the service alive.
				stopSelf(startId);
			}
		}).start();
		// With NOT_STICKY, the system does not restart the service if the process is killed
		// mid-download, so that download is dropped.
		return START_NOT_STICKY;
	}

	private static void download(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		try {
			// Any status other than 200 fails the download before any file is touched; for
			// example, a 404 throws "HTTP 404".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode());
			file.getParentFile().mkdirs();
			// Writing into <name>.apk.part leaves the previous .apk intact until the copy has
			// fully finished.
			File part = new File(file.getPath() + ".part");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buf = new byte[8192];
				// Copies in 8 KB chunks until read returns -1 at end of stream; n is the number of
				// valid bytes in buf for each write.
				for (int n; (n = in.read(buf)) != -1;)
					out.write(buf, 0, n);
			} finally {
				// out is closed before the rename so the part file is fully written on disk. The
				// finally block also runs when a write throws.
				out.close();
				in.close();
			}
			// The old file is deleted first because renameTo may not replace an existing target. A
			// false result becomes an IOException, so the install screen is not opened.
			file.delete();
			if (!part.renameTo(file))
				throw new IOException("cannot write " + file);
		} finally {
			conn.disconnect();
		}
	}
}

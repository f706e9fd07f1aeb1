// Stand-in for the Baidu Location SDK's LocationClient: the device's position is the one set with setMockPosition.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	// 默认位置：武汉
	private static double sLatitude = 30.5928;
	private static double sLongitude = 114.3055;
	private static float sRadius = 30f;

	private final Handler mHandler;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;
	private boolean mPending;

	/** 设置设备所在位置（之后的每次定位都报告它） */
	public static void setMockPosition(double latitude, double longitude, float radius) {
		sLatitude = latitude;
		sLongitude = longitude;
		sRadius = radius;
	}

	public LocationClient(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/** 启动时定位一次 */
	public void start() {
		if (!mStarted) {
			mStarted = true;
			requestLocation();
		}
	}

	public void stop() {
		mStarted = false;
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** 0：已请求；1：未启动。尚未送达的一次定位不会重复 */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		if (!mPending) {
			mPending = true;
			mHandler.post(mFix);
		}
		return 0;
	}

	private final Runnable mFix = new Runnable() {
		@Override
		public void run() {
			mPending = false;
			if (!mStarted) {
				return;
			}
			// Every fix reports the static position set by setMockPosition rather than a sensed
			// one, and the stored option is never read, so its coordinate type changes nothing
			// here.
			BDLocation location = new BDLocation(sLatitude, sLongitude, sRadius);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};
}

// Stand-in for the Baidu route search and its route server: plans one driving line from the start node to the end node.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener mListener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	/** 释放检索：之后的结果不再回调 */
	public void destroy() {
		mListener = null;
	}

	/** 结果在主线程回调给监听者 */
	public boolean drivingSearch(DrivingRoutePlanOption option) {
		if (option.mFrom == null || option.mTo == null) {
			return false;
		}
		// No route server is asked: an unknown end gives RESULT_NOT_FOUND, equal points give
		// ST_EN_TOO_NEAR, and anything else gives one line.
		final DrivingRouteResult result;
		if (unknown(option.mFrom) || unknown(option.mTo)) {
			result = new DrivingRouteResult(ERRORNO.RESULT_NOT_FOUND, null);
		} else if (samePoint(option.mFrom, option.mTo)) {
			result = new DrivingRouteResult(ERRORNO.ST_EN_TOO_NEAR, null);
		} else {
			List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
			lines.add(new DrivingRouteLine(option.mFrom, option.mTo));
			result = new DrivingRouteResult(ERRORNO.NO_ERROR, lines);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}

	// 既无坐标又无地名的节点无法检索
	private static boolean unknown(PlanNode node) {
		return node.getLocation() == null && (node.getName() == null || node.getName().isEmpty());
	}

	private static boolean samePoint(PlanNode a, PlanNode b) {
		return a.getLocation() != null && b.getLocation() != null
				&& a.getLocation().latitude == b.getLocation().latitude
				&& a.getLocation().longitude == b.getLocation().longitude;
	}
}

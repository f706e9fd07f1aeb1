// Stand-in for the Baidu Map overlay helper DrivingRouteOverlay: a driving route's start and end markers.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.PlanNode;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay extends OverlayManager {
	private DrivingRouteLine mRouteLine;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(DrivingRouteLine line) {
		mRouteLine = line;
	}

	@Override
	public List<Marker> getOverlayOptions() {
		// Only the start and end markers are made; the SDK's overlay helper also draws the route's
		// polyline and step nodes.
		List<Marker> markers = new ArrayList<Marker>();
		if (mRouteLine != null) {
			markers.add(marker(mRouteLine.getStarting(), getStartMarker()));
			markers.add(marker(mRouteLine.getTerminal(), getTerminalMarker()));
		}
		return markers;
	}

	private static Marker marker(PlanNode node, BitmapDescriptor icon) {
		return new Marker(node.getLocation(), icon, node.getName());
	}

	/** 起点图标；null 用默认图标 */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** 终点图标；null 用默认图标 */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}
}

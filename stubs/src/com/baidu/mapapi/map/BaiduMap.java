// Stand-in for the Baidu Map SDK's BaiduMap: records what the app gives the map (status, markers, location) for tests to read.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private MapStatus mMapStatus = new MapStatus(null, 12f);
	private MyLocationConfiguration mLocationConfig;
	private MyLocationData mLocationData;
	private boolean mMyLocationEnabled;
	private OnMarkerClickListener mMarkerClickListener;
	private final List<Marker> mOverlays = new ArrayList<Marker>();

	public void setMyLocationConfigeration(MyLocationConfiguration config) {
		mLocationConfig = config;
	}

	public void setMyLocationData(MyLocationData data) {
		mLocationData = data;
	}

	public MyLocationData getLocationData() {
		return mLocationData;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// Applied at once with no animation, unlike the SDK, so getMapStatus returns the new
		// status straight away.
		mMapStatus = update.apply(mMapStatus);
	}

	public MapStatus getMapStatus() {
		return mMapStatus;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		// Stored only: no taps reach this map, so the listener is never called.
		mMarkerClickListener = listener;
	}

	public Marker addOverlay(Marker marker) {
		mOverlays.add(marker);
		return marker;
	}

	public List<Marker> getOverlays() {
		return mOverlays;
	}

	public void clear() {
		mOverlays.clear();
	}

	public void hideInfoWindow() {
		// 替身地图从不显示信息窗，无可隐藏
	}
}

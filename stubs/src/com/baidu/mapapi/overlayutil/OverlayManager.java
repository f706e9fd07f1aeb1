// Stand-in for the Baidu Map overlay helper OverlayManager: puts an overlay's markers on a BaiduMap and frames them.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	protected final BaiduMap mBaiduMap;
	private final List<Marker> mOverlayList = new ArrayList<Marker>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	/** 要画到地图上的标注 */
	public abstract List<Marker> getOverlayOptions();

	public final void addToMap() {
		for (Marker marker : getOverlayOptions()) {
			mOverlayList.add(mBaiduMap.addOverlay(marker));
		}
	}

	/** 把本覆盖物的标注从地图上去掉 */
	public final void removeFromMap() {
		mBaiduMap.getOverlays().removeAll(mOverlayList);
		mOverlayList.clear();
	}

	/** 把地图移到能看见全部标注的位置 */
	public final void zoomToSpan() {
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		int n = 0;
		for (Marker marker : mOverlayList) {
			LatLng p = marker.getPosition();
			if (p != null) {
				minLat = Math.min(minLat, p.latitude);
				maxLat = Math.max(maxLat, p.latitude);
				minLng = Math.min(minLng, p.longitude);
				maxLng = Math.max(maxLng, p.longitude);
				n++;
			}
		}
		if (n == 0) {
			return;
		}
		double span = Math.max(maxLat - minLat, maxLng - minLng);
		// Zoom is estimated as log2(360/span), clamped to 3–21; a span of 0.5° gives log2(720) ≈
		// 9.49. The SDK fits the bounds to the view size instead.
		float zoom = span > 0 ? (float) Math.max(3, Math.min(21, Math.log(360 / span) / Math.log(2)))
				: mBaiduMap.getMapStatus().zoom;
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(
				new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2), zoom));
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return mOverlayList.contains(marker);
	}
}

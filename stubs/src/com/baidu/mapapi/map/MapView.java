// Stand-in for the Baidu Map SDK's MapView: a plain View holding its BaiduMap; no map is rendered.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final BaiduMap mMap = new BaiduMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/** 替身不渲染地图，前后台切换无事可做 */
	public void onResume() {
	}

	public void onPause() {
	}

	/** 地图随视图销毁：不再持有任何标注 */
	public void onDestroy() {
		mMap.clear();
	}
}

/*
 * Shows a Baidu map that follows the device location and plans a driving route from each location
 * fix to the car story's address. Without a story, or when its address is null, the destination
 * falls back to a fixed place name. `onCreate` builds the map, themed title bar, route search and
 * location listener. `onResume` configures and starts the `LocationClient`, and `onPause` stops
 * it. Each fix updates the location layer, centers and zooms only on the first fix, and starts a
 * new driving search. `onGetDrivingRouteResult` replaces any previously drawn route with the first
 * non-null route line, using custom start and end markers.
 */
package com.evvovio.appplatform.car.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.car.bean.CarStory;
import com.evvovio.appplatform.common.bean.ThemeStyle;
import com.evvovio.appplatform.common.utils.ResourceUtil;
import com.evvovio.appplatform.common.utils.Utils;
import com.evvovio.txds.R;

import java.util.List;

/** 地图导航页面，完成地图路线规划、发起路线检索 **/
public class MapNavigationActivity extends Activity implements 
        OnGetRoutePlanResultListener, BaiduMap.OnMapClickListener {

    private Button back;
    private TextView title;
    private RelativeLayout mTopLayout;
    private MapView mapView;
    private BaiduMap mBaiduMap;
    private LocationClient locClient;
    private ThemeStyle themeStyle;
    /**
     * Shared with the location listener: it stays true until the first fix recenters the map, then
     * stays false for the activity's lifetime.
     */
    boolean isFirstLoc = true;// 是否首次定位,是 true, 否 false

    /**
     * 在地图上绘制规划路径
     * 
     * onGetDrivingRouteResult 方法中用到
     */
     private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
        
         /**
          * The overlay draws onto the given map; `onGetDrivingRouteResult` creates one per
          * successful search.
          */
         public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            // Marker drawables are looked up by resource name at runtime through `ResourceUtil`,
            // not by a compiled `R` id.
            return BitmapDescriptorFactory.fromResource(ResourceUtil
                    .getDrawableId(MapNavigationActivity.this,
                            "icon_st"));
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(ResourceUtil
                    .getDrawableId(MapNavigationActivity.this,
                            "icon_en"));
        }
    }
	
	 /**
	  * `route` keeps the last drawn route line, and `routeOverlay` keeps its overlay so the next
	  * result can remove it from the map.
	  */
	 private RouteLine route;
	 private OverlayManager routeOverlay;
	 private RoutePlanSearch mSearch;
	 
	 /**
	  * Zoom level applied once, on the first location fix.
	  */
	 private static final int WEBVIEW_ZOOM = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before `setContentView`; calling it
		// afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_daohang);
		BaseApplication.getInstance().setmContext(this);

		back = (Button) this.findViewById(R.id.btn_title_left);
		title = (TextView) this.findViewById(R.id.tv_title);
		mapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mapView.getMap();
		mTopLayout = (RelativeLayout) findViewById(R.id.common_title_layout);

		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.navigation);
		
		themeStyle = BaseApplication.getInstance().getThemeStyle();
		// Each theme colour is applied only when a theme exists and that colour string is
		// non-empty; otherwise the layout's default stays.
		if (themeStyle != null
				&& !TextUtils.isEmpty(themeStyle.getTitlebgcolor())) {
			mTopLayout.setBackgroundColor(Utils.getSimpleColor(themeStyle
					.getTitlebgcolor()));
		}
		if (themeStyle != null
				&& !TextUtils.isEmpty(themeStyle.getTitlefontcolor())) {
			title.setTextColor(Utils.getSimpleColor(themeStyle
					.getTitlefontcolor()));
		}

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBaiduMap = mapView.getMap();
		
		mBaiduMap.setMyLocationEnabled(true);
		// FOLLOWING mode keeps the map centered on each new location; `true` enables the direction
		// arrow, and `null` keeps the default location icon.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.FOLLOWING, true, null));

		mSearch = RoutePlanSearch.newInstance();// 创建 RoutePlanSearch 实例
		// Route results come back to this activity's `onGet...RouteResult` callbacks.
		mSearch.setOnGetRoutePlanResultListener(this);// 设置路线规划结果监听者

		mapView.setLongClickable(true);
		locClient = new LocationClient(getApplicationContext());
		// The listener is only created here; `setLocation` registers it with the client when the
		// activity resumes.
		locationlistener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation bdlocation) {
				if (bdlocation == null || bdlocation == null
						|| mapView == null)
					return;
				// 设置定位数据
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(bdlocation.getRadius())
						 // 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100)
						.latitude(bdlocation.getLatitude())
						.longitude(bdlocation.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				// Only the first fix moves the camera; later fixes update the location dot and
				// replan the route without recentering.
				if (isFirstLoc) {// 第一次请求定位的时候
					isFirstLoc = false;// 设置 false,下次定位的时候进入不会进入该分支
					LatLng ll = new LatLng(bdlocation.getLatitude(),
							bdlocation.getLongitude());
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					MapStatusUpdate u2 = MapStatusUpdateFactory
							.zoomTo(WEBVIEW_ZOOM);
					// Centering and zooming are issued as two separate animated updates, the move
					// first and then the zoom.
					mBaiduMap.animateMapStatus(u);
					mBaiduMap.animateMapStatus(u2);
				}
				// Every fix starts a new driving search, so the route is replanned on each
				// location update.
				searchvDrivingRoutePlan(bdlocation.getLatitude(),
						bdlocation.getLongitude());
			}
		};
	}

	/**
	 * Assigned in `onCreate` and registered by `setLocation`, so it must exist before `onResume`
	 * runs.
	 */
	private BDLocationListener locationlistener;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location display, location client, route search and map view are all released here; the
		// search instance cannot be reused after `destroy`.
		mBaiduMap.setMyLocationEnabled(false);
		locClient.stop();
		mSearch.destroy();
		mapView.onDestroy();
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// A null or failed result only shows a toast; the block below draws only on success.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(MapNavigationActivity.this,
					getString(R.string.map_search_result),
					Toast.LENGTH_SHORT).show();
		}

		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			// 获取路径规划数据,(以返回的第一条数据为例)
			List<DrivingRouteLine> routePlanInfos = result.getRouteLines();
			if (routePlanInfos != null && !routePlanInfos.isEmpty()) {
				// Null entries are removed in place, and `i` steps back so the element shifted
				// into slot `i` is checked too. For example, `[a, null, null, b]` becomes `[a,
				// b]`.
				for (int i = 0; i < routePlanInfos.size(); i++) {
					if (routePlanInfos.get(i) == null) {
						routePlanInfos.remove(i);
						i--;
					}
				}
				if (routePlanInfos != null && !routePlanInfos.isEmpty()) {

					route = routePlanInfos.get(0);
					MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(
							mBaiduMap);
					// The old overlay is removed before the new one is stored, so at most one
					// route is on the map.
					if (routeOverlay != null) {
						routeOverlay.removeFromMap();
					}
					routeOverlay = overlay;
					// The overlay becomes the map's marker-click handler, replacing the previous
					// overlay's.
					mBaiduMap.setOnMarkerClickListener(overlay);
					overlay.setData(routePlanInfos.get(0));
					// If drawing throws a `NullPointerException`, it is logged and the method
					// returns before `zoomToSpan`, so the camera is left unchanged.
					try {
						overlay.addToMap();
					} catch (NullPointerException e) {
						e.printStackTrace();
						Log.e("CommonMapNavigationActivity=",
								"NullPointer:"+e.getLocalizedMessage());
						return;
					}
					// Zooms the map so the whole drawn route is visible.
					overlay.zoomToSpan();
				}
			}

		}
	}

	/**
	 * Left empty because only driving searches are issued.
	 */
	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {

	}

	/**
	 * The start point is the fix's latitude and longitude; the destination is the car story's
	 * address as a place name. The fixed fallback is used when there is no story or its address is
	 * null.
	 */
	private void searchvDrivingRoutePlan(double lat, double lon) {
		CarStory carStory = BaseApplication.getInstance().getCarStory();
		if (carStory != null) {
			// 设置驾车路线规划
			String city = carStory.getStoryAddr() == null ? "wuhan"
					: carStory.getStoryAddr();
			PlanNode stNode = PlanNode
					.withLocation(new LatLng(lat, lon));
			PlanNode enNode = PlanNode.withCityNameAndPlaceName("",
					city);
			mSearch.drivingSearch((new DrivingRoutePlanOption())
					.from(stNode).to(enNode));
		} else {
			// 设置驾车路线规划
			PlanNode stNode = PlanNode
					.withLocation(new LatLng(lat, lon));
			PlanNode enNode = PlanNode.withCityNameAndPlaceName("",
					"wuhan");
			mSearch.drivingSearch((new DrivingRoutePlanOption())
					.from(stNode).to(enNode));
		}
		
	}

	@Override
	public void onMapClick(LatLng latLng) {
		
	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		return false;
	}
	private void setLocation() {
		// `bd09ll` coordinates match what the map expects for `LatLng` values.
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setProdName("GlobalInterCloud");
		if (locClient != null) {
			locClient.setLocOption(option);
			// The listener is registered on every call, and `onResume` calls this each time the
			// activity resumes.
			locClient.registerLocationListener(locationlistener);
			locClient.start();
			// An explicit request is made only once the client reports it has started; otherwise
			// only a debug log is written.
			if (locClient.isStarted()) {
				locClient.requestLocation();
			} else
				Log.d("LocSDK_2.0_Demo1", "locClient is null or not started");
		}
	}
	
	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
		// Stopping the client stops fixes, and the route searches they trigger, while the activity
		// is in the background.
		locClient.stop();
	}
	
	@Override
	protected void onResume() {
		// `setLocation` configures, registers and starts the client; the `start()` below follows
		// it.
		setLocation();
		mapView.onResume();
		super.onResume();
		locClient.start();
	}
}

/*
 * Shows a Baidu map that follows the device's position and draws a driving route from each
 * location fix to a destination passed in the launching intent as "lat" and "log". onResume
 * configures and starts the location client. Its listener updates the my-location marker, centers
 * and zooms the map on the first fix only, and then starts a driving search.
 * onGetDrivingRouteResult draws the first usable route line and replaces any earlier route
 * overlay. onPause stops location updates, and onDestroy releases the location client, the route
 * search and the map view; transit and walking results are ignored.
 */
package com.evvovio.appplatform.common.map;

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
import com.evvovio.appplatform.common.bean.ThemeStyle;
import com.evvovio.appplatform.common.utils.ResourceUtil;
import com.evvovio.appplatform.common.utils.Utils;
import com.evvovio.txds.R;

import java.util.List;

public class CommonMapNavigationActivity extends Activity implements OnGetRoutePlanResultListener, BaiduMap.OnMapClickListener {

    /**
     * Zoom level applied once, on the first location fix.
     */
    private static final int WEBVIEW_ZOOM = 10;
    private Button back;
    private TextView title;
    private BaiduMap mBaiduMap;
    private MapView mapView;
    private ThemeStyle themeStyle;
    private RelativeLayout mTopLayout;
    private RoutePlanSearch mSearch;
    /**
     * Route line most recently drawn, set in onGetDrivingRouteResult.
     */
    private RouteLine route;
    /**
     * Overlay currently on the map, kept so the next result can remove it before adding its own.
     */
    private OverlayManager routeOverlay;
    /**
     * Destination coordinates read from the intent extras "lat" and "log"; each is 0 when its
     * extra is absent.
     */
    private double companyLat ;
    private double companyLog ;
    private LocationClient locClient;
    /**
     * Listener built in onCreate and registered with locClient each time setLocation runs.
     */
    private BDLocationListener locationlistener;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_daohang);
        BaseApplication.getInstance().setmContext(this);

        back = (Button) findViewById(R.id.btn_title_left);
        title = (TextView) findViewById(R.id.tv_title);
        mTopLayout = (RelativeLayout) findViewById(R.id.common_title_layout);
        mapView = (MapView) findViewById(R.id.bmapsView);

        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.navigation);
        themeStyle = BaseApplication.getInstance().getThemeStyle();

        companyLat = getIntent().getDoubleExtra("lat", 0);
        companyLog = getIntent().getDoubleExtra("log", 0);
        
        if (themeStyle != null && !TextUtils.isEmpty(themeStyle.getTitlebgcolor())) {
            mTopLayout.setBackgroundColor(Utils.getSimpleColor(themeStyle.getTitlebgcolor()));
        }
        if (themeStyle != null && !TextUtils.isEmpty(themeStyle.getTitlefontcolor())) {
            title.setTextColor(Utils.getSimpleColor(themeStyle.getTitlefontcolor()));
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        mBaiduMap = mapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        // FOLLOWING mode keeps the camera on the my-location marker as new data arrives; true
        // enables the direction display and null keeps the default marker icon.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null));

        mSearch = RoutePlanSearch.newInstance();
        // Results of drivingSearch come back asynchronously to this activity's
        // onGetDrivingRouteResult.
        mSearch.setOnGetRoutePlanResultListener(this);

        mapView.setLongClickable(true);

        locClient = new LocationClient(this.getApplicationContext());
        // Each fix updates the marker and then starts a fresh driving search from the reported
        // position, so the route is planned again on every update the client delivers.
        locationlistener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null && location != null && mapView != null) {
                    // Accuracy comes from the fix's radius, while the heading is the constant 100
                    // and is not read from the fix.
                    MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
                    mBaiduMap.setMyLocationData(locData);
                    // Only the first fix recenters the map and applies zoom 10; later fixes only
                    // move the marker and plan the route again.
                    if (isFirstLoc) {
                        isFirstLoc = false;
                        LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(WEBVIEW_ZOOM); // zoom：缩放率，用于设置地图缩放比例
                        mBaiduMap.animateMapStatus(u);
                        mBaiduMap.animateMapStatus(msu);
                    }
                    searchvDrivingRoutePlan(location.getLatitude(), location.getLongitude());
                }
            }
        };
    }
    /**
     * Cleared by the first fix the listener handles and never set back to true, so resuming the
     * activity does not recenter the map.
     */
    boolean isFirstLoc = true;

    /**
     * Both points are used as given; setLocation configures the location client for bd09ll
     * coordinates, so the start point arrives in that system.
     */
    private void searchvDrivingRoutePlan(double lat, double log) {
        LatLng locationPalce = new LatLng(lat, log);
        LatLng desPlace = new LatLng(companyLat, companyLog);

        PlanNode stNode = PlanNode.withLocation(locationPalce);
        PlanNode enNode = PlanNode.withLocation(desPlace);
        mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
    }
    /**
     * Called from each onResume. It applies bd09ll coordinates and a product name, registers the
     * listener, starts the client and asks for an immediate fix when the client reports started;
     * otherwise it only writes a debug log line.
     */
    private void setLocation() {
        LocationClientOption option = new LocationClientOption();// 给定位客户端对象设置定位参数
        option.setCoorType("bd09ll"); // 参数表示当前坐标类型为百度经纬度坐标系
        option.setProdName("GlobalInterCloud");
        if (locClient != null) {
            locClient.setLocOption(option);
            locClient.registerLocationListener(locationlistener); // 注册监听函数
            locClient.start();
            if (locClient.isStarted()) {
                locClient.requestLocation();
            } else {
                Log.d("LocSDK_2.0_Demo1", "locClient is null or not started");
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location display is turned off and the location client stopped before the route search
        // and the map view are released.
        mBaiduMap.setMyLocationEnabled(false);
        locClient.stop();
        mSearch.destroy();
        mapView.onDestroy();
    };

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // Any failure, including a null result, shows a short toast, and the drawing branch below
        // then does nothing.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, this.getString(R.string.map_search_result), Toast.LENGTH_SHORT).show();
        }
        // Drawing proceeds only for a non-null result whose error is NO_ERROR.
        if ((result == null || result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) && result != null
                && result.error == SearchResult.ERRORNO.NO_ERROR) {
            List<DrivingRouteLine> lines = result.getRouteLines();
            if (lines != null && !lines.isEmpty()) {
                for (int i = 0; i < lines.size(); i++) {
                    DrivingRouteLine line = lines.get(i);
                    // Null lines are removed in place, and stepping i back re-checks the index
                    // that the next element shifted into. For [A, null, null, B], i=1 removes a
                    // null, i comes back to 1 and removes the second null, leaving [A, B].
                    if(line == null){
                        lines.remove(i) ;
                        i--;
                    }
                }
                // Checked again because removing the nulls may have emptied the list.
                if (lines != null && !lines.isEmpty()) {
                    route = lines.get(0);
                    MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
                    // The previous overlay is removed first, so only the newest route is shown.
                    if (routeOverlay != null) {
                        routeOverlay.removeFromMap();
                    }
                    routeOverlay = overlay;
                    // Marker taps on the map are handed to the route overlay.
                    mBaiduMap.setOnMarkerClickListener(overlay);
                    overlay.setData(lines.get(0));
                    // If adding the overlay throws a NullPointerException, the error is logged and
                    // the method returns before zoomToSpan runs.
                    try{
                        if(mapView != null) {
                            overlay.addToMap();
                        }
                    }catch(NullPointerException e){
                        e.printStackTrace();
                        Log.e("CommonMapNavigationActivity=", "NullPointer:"+e.getLocalizedMessage());
                        return;
                    }
                    // Fits the camera to the drawn route, which replaces the first-fix zoom.
                    overlay.zoomToSpan();
                }
            }
        }
    }

    /**
     * Draws the route with start and end icons looked up by the drawable names "icon_st" and
     * "icon_en" through ResourceUtil.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(ResourceUtil.getDrawableId( CommonMapNavigationActivity.this, "icon_st"));
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(ResourceUtil.getDrawableId( CommonMapNavigationActivity.this, "icon_en"));
        }
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult arg0) {
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
    }

    /**
     * A tap on the map closes any open info window.
     */
    @Override
    public void onMapClick(LatLng arg0) {
        mBaiduMap.hideInfoWindow();
    }

    /**
     * Returning false leaves POI taps unhandled.
     */
    @Override
    public boolean onMapPoiClick(MapPoi arg0) {
        return false;
    }

    @Override
    protected void onPause() {
        // The map view is paused before the activity, and location updates then stop until the
        // next onResume.
        mapView.onPause();
        super.onPause();
        locClient.stop();
    }

    @Override
    protected void onResume() {
        // setLocation runs before the map view resumes and already starts the client, so the
        // start() call below is a second call on a started client.
        setLocation();
        mapView.onResume();
        super.onResume();
        locClient.start();
    }
}

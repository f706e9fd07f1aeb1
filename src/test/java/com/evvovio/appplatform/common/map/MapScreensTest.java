/*
 * Robolectric tests of the general map screens: a navigation screen that plans a driving route
 * from the current fix to the point in its lat and log extras, and a web map screen with a
 * progress dialog and back-key handling. navigation builds the screen with its extras and map
 * reads the map from the screen's map view. Fixes come from the mock position or from fixAt, and
 * ShadowLooper.idleMainLooper runs the posted fix and route callbacks before the assertions.
 */
package com.evvovio.appplatform.common.map;

import static com.evvovio.txds.AppTestSupport.fixAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.PlanNode;
import com.evvovio.txds.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

	private static ActivityController<CommonMapNavigationActivity> navigation(double lat, double log) {
		// The target travels as double extras under the keys lat and log.
		Intent intent = new Intent().putExtra("lat", lat).putExtra("log", log);
		return Robolectric.buildActivity(CommonMapNavigationActivity.class, intent).setup();
	}

	private static BaiduMap map(CommonMapNavigationActivity screen) {
		// Unlike the helper in CarScreensTest this one does not idle the looper; each test does
		// that itself.
		return ((MapView) screen.findViewById(R.id.bmapsView)).getMap();
	}

	/** The fix recentres the map once; the route to lat/log is drawn and framed; a later fix replans. */
	@Test
	public void routesToTheGivenPointAndRecentresOnlyOnce() {
		// The first fix lands at 30.5, 114.3, south-west of the target 30.7, 114.5.
		LocationClient.setMockPosition(30.5, 114.3, 20f);
		ActivityController<CommonMapNavigationActivity> controller = navigation(30.7, 114.5);
		ShadowLooper.idleMainLooper();
		BaiduMap map = map(controller.get());
		assertTrue(map.isMyLocationEnabled());
		assertEquals(2, map.getOverlays().size());
		assertEquals(30.5, map.getOverlays().get(0).getPosition().latitude, 0);
		assertEquals(30.7, map.getOverlays().get(1).getPosition().latitude, 0);
		MapStatus framed = map.getMapStatus(); // zoomed to the route's span

		// back at the map standing on the destination: no recentring, and the planner answers too near
		fixAt(controller, 30.7, 114.5);
		// The new fix still moves the my-location data even though the view stays put.
		assertEquals(30.7, map.getLocationData().latitude, 0);
		assertEquals(controller.get().getString(R.string.map_search_result), ShadowToast.getTextOfLatestToast());
		// MapStatus equality shows the camera did not move after the first fix.
		assertEquals(framed, map.getMapStatus());
		// The failed replan leaves the earlier route's two markers in place.
		assertEquals(2, map.getOverlays().size());

		// a fix from elsewhere: the new route replaces the old one
		fixAt(controller, 30.6, 114.4);
		// Still two overlays, with the start marker moved to 30.6, so the old route was cleared
		// before the new one was drawn.
		assertEquals(2, map.getOverlays().size());
		assertEquals(30.6, map.getOverlays().get(0).getPosition().latitude, 0);
	}

	@Test
	public void drivingResultsSkipNullLinesAndShowErrors() {
		LocationClient.setMockPosition(30.5, 114.3, 20f);
		CommonMapNavigationActivity screen = navigation(30.5, 114.3).get();
		ShadowLooper.idleMainLooper(); // standing at the destination: nothing drawn
		BaiduMap map = map(screen);
		assertTrue(map.getOverlays().isEmpty());
		DrivingRouteLine line = new DrivingRouteLine(PlanNode.withLocation(new LatLng(30.5, 114.3)),
				PlanNode.withLocation(new LatLng(30.6, 114.4)));
		// Two null lines ahead of the valid one: the valid third line is still drawn.
		screen.onGetDrivingRouteResult(new DrivingRouteResult(ERRORNO.NO_ERROR,
				new ArrayList<DrivingRouteLine>(Arrays.asList(null, null, line))));
		assertEquals(2, map.getOverlays().size());
		assertEquals(30.6, map.getOverlays().get(1).getPosition().latitude, 0);

		// Clearing toasts makes sure the next assertion sees the toast of the error result, not an
		// earlier one.
		ShadowToast.reset();
		// An error result without lines shows the toast and leaves the drawn route as it was.
		screen.onGetDrivingRouteResult(new DrivingRouteResult(ERRORNO.AMBIGUOUS_ROURE_ADDR, null));
		assertEquals(screen.getString(R.string.map_search_result), ShadowToast.getTextOfLatestToast());
		assertEquals(2, map.getOverlays().size());
	}

	@Test
	public void mapWebLoadsThePageHidesProgressAndGoesBack() {
		MapWebActivity screen = Robolectric.buildActivity(MapWebActivity.class).setup().get();
		WebView web = (WebView) screen.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		// The screen loads a page under this prefix when it is created.
		assertTrue(shadow.getLastLoadedUrl().startsWith("http://map.baidu.com/mobile/webapp/"));
		Dialog progress = ShadowDialog.getLatestDialog();
		// After 60 the dialog is still showing; after 100 and an idle looper it is gone.
		for (int percent : new int[] {60, 100}) {
			assertTrue(progress.isShowing());
			shadow.getWebChromeClient().onProgressChanged(web, percent);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(progress.isShowing());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		shadow.setCanGoBack(true);
		// With history, back goes one page back in the WebView and the screen stays open.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(screen.isFinishing());
		shadow.setCanGoBack(false);
		// Without history, back is consumed, returning true, and finishes the screen.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(screen.isFinishing());
		// other keys (volume) are left to the system
		assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}
}

/*
 * Robolectric tests that go from the home screen into the car service screens and check the phone
 * calls, the navigation intents and the route drawn on the map. setUp fixes the mock location
 * before each test, so the first location fix always lands at the same point. Among the helpers,
 * open finds a home cell by its text, clicks the view holding it and builds the screen it started.
 * tap clicks a view and returns the next started intent, or null when nothing started. The
 * inherited server field supplies and changes the store data the screens load.
 */
package com.evvovio.appplatform.car.ui;

import static com.evvovio.txds.AppTestSupport.findByText;
import static com.evvovio.txds.AppTestSupport.fixAt;
import static com.evvovio.txds.AppTestSupport.splashToHome;
import static com.evvovio.txds.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.PlanNode;
import com.evvovio.appplatform.common.ui.HomeActivity;
import com.evvovio.txds.BackendTest;
import com.evvovio.txds.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarScreensTest extends BackendTest {

	@Before
	public void setUp() {
		// Each first fix is at latitude 30.5, longitude 114.3, which the marker and centre
		// assertions below rely on.
		LocationClient.setMockPosition(30.5, 114.3, 20f);
	}

	/** Taps a home activity's cell and builds the screen it starts. */
	private static <T extends Activity> T open(final HomeActivity home, final String name, Class<T> screen) {
		// until polls for the label first, since the cell may not exist yet when home opens; the
		// click goes to the label's parent.
		until(() -> findByText(home.getWindow().getDecorView(), name) != null);
		((View) findByText(home.getWindow().getDecorView(), name).getParent()).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		// Fails at once if the cell starts a different screen than expected.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** The resource the store logo still shows from the layout (-1 once a picture is loaded). */
	private static int logo(Activity screen) {
		// getCreatedFromResId names the resource the drawable was built from; the tests take any
		// value other than ic_launcher as the store picture having arrived.
		return shadowOf(((ImageView) screen.findViewById(R.id.logo)).getDrawable()).getCreatedFromResId();
	}

	private static Intent tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Null means the click started nothing, which the tests use to show that a tap had no
		// effect.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static BaiduMap map(Activity screen) {
		// Must run before the overlays or the map status are read, or they are still unset.
		ShadowLooper.idleMainLooper(); // the location fix and the route answer
		return ((MapView) screen.findViewById(R.id.bmapsView)).getMap();
	}

	@Test
	public void serviceOrderFromHomeDialsTheStoreNumbers() {
		final ServiceOrderActivity service = open(splashToHome(), "预约服务", ServiceOrderActivity.class);
		// Waiting for the logo ensures the store data is in before any row is tapped.
		until(() -> logo(service) != R.drawable.ic_launcher);
		int[] rows = {R.id.shicheng, R.id.baoyang, R.id.chejian};
		for (int i = 0; i < rows.length; i++) {
			Intent call = tap(service, rows[i]);
			assertEquals(Intent.ACTION_CALL, call.getAction());
			// Rows and numbers go in order: shicheng ends in 1, baoyang in 2, chejian in 3.
			assertEquals("tel:027-8700000" + (i + 1), call.getDataString());
		}
	}

	@Test
	public void assistantNavigatesToTheStoreByItsAddress() {
		final AssistantActivity assistant = open(splashToHome(), "用车助手", AssistantActivity.class);
		until(() -> logo(assistant) != R.drawable.ic_launcher);
		assertNull(tap(assistant, R.id.weizhang)); // WebActivity is not in this app
		Intent next = tap(assistant, R.id.daohang);
		ActivityController<MapNavigationActivity> controller = Robolectric.buildActivity(MapNavigationActivity.class, next).setup();
		MapNavigationActivity nav = controller.get();
		BaiduMap map = map(nav);
		assertTrue(map.isMyLocationEnabled());
		// The location shown is the mock fix set in setUp.
		assertEquals(114.3, map.getLocationData().longitude, 0);
		List<Marker> markers = map.getOverlays();
		// Two markers: the start at the fix first, then the end titled with the store address.
		assertEquals(2, markers.size());
		assertEquals(30.5, markers.get(0).getPosition().latitude, 0);
		assertEquals(R.drawable.icon_st, markers.get(0).getIcon().getResourceId());
		assertEquals("武汉市洪山区珞喻路1号", markers.get(1).getTitle());
		assertEquals(R.drawable.icon_en, markers.get(1).getIcon().getResourceId());
		// centred on the fix at zoom 10, the route's one located end
		assertEquals(30.5, map.getMapStatus().target.latitude, 0);
		assertEquals(10f, map.getMapStatus().zoom, 0);

		// a later fix replans: the new route replaces the old one
		fixAt(controller, 30.6, 114.4);
		assertEquals(2, map.getOverlays().size());
		// The start marker now sits at the new fix, latitude 30.6.
		assertEquals(30.6, map.getOverlays().get(0).getPosition().latitude, 0);

		// The title bar's left button finishes the navigation screen.
		nav.findViewById(R.id.btn_title_left).performClick();
		assertTrue(nav.isFinishing());
	}

	@Test
	public void withoutCarStoreTapsDoNothingAndNavigationHeadsForWuhan() {
		// Built directly instead of through home, so no store has been loaded and the logo keeps
		// ic_launcher.
		ServiceOrderActivity service = Robolectric.buildActivity(ServiceOrderActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.ic_launcher, logo(service));
		for (int id : new int[] {R.id.shicheng, R.id.baoyang, R.id.chejian})
			assertNull(tap(service, id));

		MapNavigationActivity nav = Robolectric.buildActivity(MapNavigationActivity.class).setup().get();
		// With no store address the end marker is titled wuhan.
		assertEquals("wuhan", map(nav).getOverlays().get(1).getTitle());
	}

	@Test
	public void navigationErrorShowsNoRouteAndNullLinesAreSkipped() {
		// An empty store address makes the route search fail, shown by the map_search_result toast
		// and no overlays.
		server.data().getAsJsonObject("carStory").addProperty("storyAddr", "");
		splashToHome();
		MapNavigationActivity nav = Robolectric.buildActivity(MapNavigationActivity.class).setup().get();
		BaiduMap map = map(nav);
		assertEquals(nav.getString(R.string.map_search_result), ShadowToast.getTextOfLatestToast());
		assertTrue(map.getOverlays().isEmpty());

		DrivingRouteLine line = new DrivingRouteLine(PlanNode.withLocation(new LatLng(30.5, 114.3)),
				PlanNode.withLocation(new LatLng(30.6, 114.4)));
		// Calling the callback directly with two null lines ahead of a valid one shows the nulls
		// are skipped and the valid line is drawn, its end at 30.6.
		nav.onGetDrivingRouteResult(new DrivingRouteResult(ERRORNO.NO_ERROR,
				new ArrayList<DrivingRouteLine>(Arrays.asList(null, null, line))));
		assertEquals(2, map.getOverlays().size());
		assertEquals(30.6, map.getOverlays().get(1).getPosition().latitude, 0);
	}
}

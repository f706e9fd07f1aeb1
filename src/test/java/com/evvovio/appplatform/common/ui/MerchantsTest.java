/*
 * Robolectric tests of the merchants screens against the inherited test server: the logged-out
 * prompt and the login result, the area grids and the paged member list, reloads per area with
 * empty and error views, and the member detail. Most helpers end in settle, which waits until the
 * latest dialog stops showing, so assertions run only after the screen's request is answered.
 * server.fail(name, 1) makes one call of that endpoint fail, which the screens show with the BUSY
 * text. Member counts rely on the server's data: 10 areas, 11 members in the first over two pages,
 * 3 in the second, none in the third.
 */
package com.evvovio.appplatform.common.ui;

import static com.evvovio.txds.AppTestSupport.findByText;
import static com.evvovio.txds.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.bean.MemberList;
import com.evvovio.appplatform.common.bean.UserResult;
import com.evvovio.appplatform.common.utils.Utils;
import com.evvovio.appplatform.common.view.CustomDialog;
import com.evvovio.txds.BackendTest;
import com.evvovio.txds.R;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Merchants by area: login prompt, areas, member pages, area taps, error views, and the member detail. */
@RunWith(RobolectricTestRunner.class)
public class MerchantsTest extends BackendTest {

	/**
	 * Message the screens show when a request fails, compared by the error-view tests.
	 */
	static final String BUSY = "服务器繁忙，请稍后再试";


	// helpers, also used by MerchantsaAddTest

	/** Logs in against the server and keeps the user it returns, as UserLogin does. */
	static void logIn(String account, String pwd) {
		// The token is fixed and the password is sent as get32MD5Str of pwd.
		Map<String, String> p = new HashMap<>();
		p.put("token", "txds");
		p.put("username", account);
		p.put("password", Utils.get32MD5Str(pwd));
		// No cache and no error listener: only a success sets the user, so a failed login leaves
		// the until below waiting.
		BaseApplication.getInstance().getVolleyHttpClient().post(
				Utils.createServerUrl("/index.php?g=Api&m=Usercenter&a=mall_loginV2"), UserResult.class, null, p,
				r -> BaseApplication.getInstance().setUser(((UserResult) r).getUserInfo()), null, null, false);
		until(() -> BaseApplication.getInstance().getUserInfo() != null);
	}

	/** Waits until the screen's progress dialog is gone, i.e. its request was answered. */
	static void settle() {
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	static Dialog lastPrompt() {
		// Keeps the last CustomDialog among all shown dialogs, skipping progress dialogs; null if
		// none was shown.
		Dialog prompt = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof CustomDialog)
				prompt = d;
		return prompt;
	}

	static MerchantsActivity open() {
		MerchantsActivity a = Robolectric.buildActivity(MerchantsActivity.class).setup().get();
		settle();
		return a;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	static List<String> names(Activity a) {
		ListView list = list(a);
		List<String> names = new ArrayList<>();
		// Reads the adapter rather than the visible children, so rows outside the view are counted
		// too.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((MemberList) list.getAdapter().getItem(i)).getEterpriseName());
		return names;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int titleIcon(Activity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.btn_title)).getDrawable()).getCreatedFromResId();
	}

	static void tapArea(MerchantsActivity a, int position) {
		GridView grid = (GridView) a.findViewById(R.id.region_gridview_short);
		// Clicks through the short grid, whose cells are the first areas; settle waits for the
		// member reload.
		grid.performItemClick(grid.getChildAt(position), position, position);
		settle();
	}

	/** Scrolls the content to its end (up < 0) or top and drags the finger 400 px that way. */
	static void pull(MerchantsActivity a, int up) {
		ViewGroup v = (ViewGroup) a.findViewById(R.id.fragment_list_pull_refresh_view);
		ScrollView content = (ScrollView) v.getChildAt(1);
		// Scrolling to the bottom makes the drag a pull-up for the next page; scrolling to the top
		// makes it a pull-down refresh.
		content.scrollTo(0, up < 0 ? content.getChildAt(0).getHeight() : 0);
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + up * 100 * i, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + up * 400, 0));
		settle();
	}

	@Test
	public void loggedOutPromptOpensLoginWhoseResultReloadsWithTheUser() {
		// backing out of the prompt leaves the screen
		MerchantsActivity left = open();
		// Cancelling the login prompt finishes the screen.
		lastPrompt().cancel();
		until(left::isFinishing);

		MerchantsActivity a = open();
		Dialog prompt = lastPrompt();
		assertTrue(prompt.isShowing());
		View root = prompt.getWindow().getDecorView();
		assertNotNull(findByText(root, a.getString(R.string.no_login)));
		findByText(root, "去登录").performClick();
		IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(UserLogin.class.getName(), login.intent.getComponent().getClassName());
		assertFalse(prompt.isShowing());
		// While logged out the title button shows the increased icon; after login it turns to
		// compile.
		assertEquals(R.drawable.increased, titleIcon(a));

		// the shop owner logs in; the login screen's result reloads areas and members with the user
		logIn("13700000000", "654321");
		// Counted before the result so the reload must add exactly one areas call.
		int calls = server.calls("mall_getInvestmentAreas");
		shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null);
		settle();
		assertEquals(calls + 1, server.calls("mall_getInvestmentAreas"));
		assertEquals(R.drawable.compile, titleIcon(a));
		a.findViewById(R.id.btn_title).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(MerchantsaAddActivity.class.getName(), add.getComponent().getClassName());
		// This user's selfinfoid is 12, and all 10 areas are passed to the add screen.
		assertEquals("12", add.getStringExtra("selfinfoid"));
		assertEquals(10, ((List<?>) add.getSerializableExtra("areaList")).size());
	}

	@Test
	public void areasFillTheGridAndPullUpLoadsTheNextPageUntilTheLast() {
		logIn("13800000000", "123456");
		MerchantsActivity a = open();
		GridView shortGrid = (GridView) a.findViewById(R.id.region_gridview_short);
		GridView longGrid = (GridView) a.findViewById(R.id.region_gridview_long);
		View more = a.findViewById(R.id.show_more), hide = a.findViewById(R.id.show_hide);
		assertEquals("江岸区", text(a, R.id.region));
		// The short grid shows 8 of the 10 areas; show_more swaps in the long grid with all 10 and
		// show_hide swaps back.
		assertEquals(8, shortGrid.getAdapter().getCount());
		more.performClick();
		assertEquals(View.GONE, shortGrid.getVisibility());
		assertEquals(10, longGrid.getAdapter().getCount());
		hide.performClick();
		assertEquals(View.GONE, longGrid.getVisibility());
		assertEquals(View.VISIBLE, more.getVisibility());

		// The first page holds 8 members.
		assertEquals(8, list(a).getChildCount());
		assertEquals("解放公园花卉", names(a).get(0));

		// page 2 is appended: all 11 members once each
		pull(a, -1);
		List<String> all = names(a);
		assertEquals(11, all.size());
		assertEquals(11, new HashSet<>(all).size());
		assertEquals("江岸电子科技有限公司", all.get(10));
		// Counted after page 2: the next pull-up must make no call, because page 2 was the last.
		int calls = server.calls("mall_getAreasMembership");
		pull(a, -1);
		assertEquals(a.getString(R.string.no_more_page), ShadowToast.getTextOfLatestToast());
		assertEquals(calls, server.calls("mall_getAreasMembership"));
		assertEquals(11, names(a).size());

		// pull-down starts again from page 1
		pull(a, 1);
		assertEquals(calls + 1, server.calls("mall_getAreasMembership"));
		// Pull-down loads page 1 again and replaces the 11 rows with its first 8.
		assertEquals(all.subList(0, 8), names(a));
	}

	@Test
	public void tappingAnAreaReloadsAndAnEmptyOrFailedAreaShowsTheEmptyView() {
		logIn("13800000000", "123456");
		MerchantsActivity a = open();
		pull(a, -1);
		assertEquals(11, names(a).size());
		// Tapping an area starts it from its first page: 11 rows become the 3 members of the
		// second area.
		tapArea(a, 1);
		assertEquals("江汉区", text(a, R.id.region));
		assertEquals(Arrays.asList("江汉金融服务中心", "汉江茶叶行", "江汉路百货"), names(a));

		View empty = a.findViewById(R.id.home_unexpected_layout_two);
		TextView refresh = (TextView) a.findViewById(R.id.empty_btn_copy);
		// The third area has no members, so the empty view with a refresh button replaces the
		// list; refresh asks once more and the area is still empty.
		tapArea(a, 2);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, list(a).getVisibility());
		assertEquals(a.getString(R.string.upon_region_member), text(a, R.id.unexpected_text));
		assertEquals(View.VISIBLE, refresh.getVisibility());
		assertEquals(a.getString(R.string.refresh), refresh.getText().toString());
		int calls = server.calls("mall_getAreasMembership");
		refresh.performClick();
		settle();
		assertEquals(calls + 1, server.calls("mall_getAreasMembership"));
		assertEquals(View.VISIBLE, empty.getVisibility());

		// One forced failure: the first tap shows BUSY in the empty view, the second loads the 8
		// members and brings the list back.
		server.fail("mall_getAreasMembership", 1);
		tapArea(a, 0);
		assertEquals(BUSY, text(a, R.id.unexpected_text));
		tapArea(a, 0);
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals(View.VISIBLE, list(a).getVisibility());
		assertEquals(8, names(a).size());
	}

	@Test
	public void failedAreaListShowsTheErrorViewWhoseButtonAsksAgain() {
		// With the areas request failing once, the whole list is hidden behind the error view
		// until empty_btn asks again.
		server.fail("mall_getInvestmentAreas", 1);
		MerchantsActivity a = open();
		View error = a.findViewById(R.id.home_unexpected_layout), again = a.findViewById(R.id.empty_btn);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(BUSY, ((TextView) error.findViewById(R.id.unexpected_text)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.fragment_list_pull_refresh_view).getVisibility());
		assertEquals(View.VISIBLE, again.getVisibility());
		again.performClick();
		settle();
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.fragment_list_pull_refresh_view).getVisibility());
		assertEquals(8, names(a).size());
	}

	@Test
	public void noAreasShowsTheEmptyView() {
		// An empty areas array from the server leads to the empty view and its no-members text.
		server.data().add("areas", new JsonArray());
		MerchantsActivity a = open();
		View empty = a.findViewById(R.id.home_unexpected_layout);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("该区域暂无招商成员", ((TextView) empty.findViewById(R.id.unexpected_text)).getText().toString());
	}

	@Test
	public void memberRowOpensItsDetail() {
		logIn("13800000000", "123456");
		MerchantsActivity a = open();
		// Row 0 is the first member; its id 11 and its name reach the detail screen as companyid
		// and parentname.
		list(a).getChildAt(0).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MerchantsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("11", next.getStringExtra("companyid"));
		assertEquals("解放公园花卉", next.getStringExtra("parentname"));

		MerchantsDetailActivity d = Robolectric.buildActivity(MerchantsDetailActivity.class, next).setup().get();
		settle();
		assertEquals(View.VISIBLE, d.findViewById(R.id.scrollview).getVisibility());
		// tv_title and name both carry the member name; the description goes into the WebView
		// through loadDataWithBaseURL.
		assertEquals(Arrays.asList("解放公园花卉", "解放公园花卉", "1-49人", "江岸区", "个体经营", "2018", "花卉园艺", "027-82000011"),
				Arrays.asList(text(d, R.id.tv_title), text(d, R.id.name), text(d, R.id.count_num), text(d, R.id.region_name),
						text(d, R.id.type_name), text(d, R.id.year_num), text(d, R.id.business_detail), text(d, R.id.phone_num)));
		assertTrue(shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
				.contains("鲜花绿植与园艺设计。"));
	}

	@Test
	public void failedDetailShowsTheErrorViewWhoseButtonAsksAgain() {
		server.fail("mall_getMemberinfo", 1);
		Intent i = new Intent(BaseApplication.getInstance(), MerchantsDetailActivity.class)
				.putExtra("companyid", "12").putExtra("parentname", "江汉路百货");
		// Built with explicit extras, without going through the merchants list.
		MerchantsDetailActivity d = Robolectric.buildActivity(MerchantsDetailActivity.class, i).setup().get();
		settle();
		View error = d.findViewById(R.id.home_unexpected_layout), again = d.findViewById(R.id.empty_btn);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.scrollview).getVisibility());
		assertEquals(BUSY, text(d, R.id.unexpected_text));
		assertEquals(View.VISIBLE, again.getVisibility());
		again.performClick();
		settle();
		// Two calls: the failed one and the retry from empty_btn.
		assertEquals(2, server.calls("mall_getMemberinfo"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.scrollview).getVisibility());
		assertEquals(View.GONE, error.getVisibility());
		assertEquals("江汉路百货", text(d, R.id.name));
	}
}

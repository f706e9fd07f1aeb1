/*
 * Covers app start, from the splash screen to the home page, against the test backend. The splash
 * tests build SplashActivity, skip the first-run guide, wait with until for the activity it
 * starts, and then check what the start left in BaseApplication: theme, car story contact and
 * logged-in user. The failure test runs several whole starts in a row with startApp and the
 * server's one-shot fail hook, so the remembered login and the cached theme carry over from one
 * start to the next. The home test waits for the row list to fill, then detaches and reattaches
 * the home fragment to check that the rebuilt pagers get adapters again.
 */
package com.evvovio.appplatform.common.ui;

import static com.evvovio.txds.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.utils.SharedPreferencesUtils;
import com.evvovio.txds.BackendTest;
import com.evvovio.txds.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 3, jobs 1 and 2: the start (guide, version check, theme, remembered login) and the home page. */
@RunWith(RobolectricTestRunner.class)
public class SplashHomeTest extends BackendTest {

	private static String next(final SplashActivity splash) {
		// The start runs asynchronously, so this polls with peek until something has been started;
		// get then takes that Intent.
		until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstStartShowsGuideThenStoresThemeAndCarStoryAndGoesHome() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// A first start shows the guide with its skip label, and nothing is started until that
		// label is tapped.
		View skip = findByText(splash.findViewById(R.id.splash_guide), "跳过");
		assertNull(shadowOf(splash).peekNextStartedActivity());
		skip.performClick();
		assertEquals(HomeActivity.class.getName(), next(splash));
		assertTrue(splash.isFinishing());
		assertEquals("home_modlue_default", BaseApplication.getInstance().getThemeStyle().getHomeStyle());
		assertEquals("027-87000003", BaseApplication.getInstance().getCarStory().getStoryTel());
		// No login call is made because no login is remembered yet.
		assertEquals(0, server.calls("mall_login"));

		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// A second start has no guide: the first run has been remembered.
		assertNull(findByText(again.findViewById(R.id.splash_guide), "跳过"));
		assertEquals(HomeActivity.class.getName(), next(again));
	}

	@Test
	public void newerVersionShowsUpdateDialogAndCancelGoesOn() {
		// The backend reports version 2, so after the guide an update dialog appears before the
		// theme is fetched.
		server.setLatestVersion(2);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		findByText(splash.findViewById(R.id.splash_guide), "跳过").performClick();
		until(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("版本更新", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals(0, server.calls("getAppThemeV5"));
		// Cancel closes the dialog, and the start goes on to fetch the theme and open home.
		dialog.findViewById(R.id.negativeButton).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(HomeActivity.class.getName(), next(splash));
		assertNotNull(BaseApplication.getInstance().getThemeStyle());
	}

	@Test
	public void failedStepsStillEndAtHomeAndACachedThemeIsUsed() {
		SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
		// A remembered login with a password the backend will refuse.
		prefs.put("STORE_LOGIN_REMEMBER", true, true);
		prefs.put("STORE_LOGIN_USERNAME", "13800000000", true);
		prefs.put("STORE_LOGIN_PASSWORD", "wrong-password", true);
		// 没有主题（也无缓存）：直接进首页，不登录
		server.fail("getAppThemeV5", 1);
		// With no theme and nothing cached, the start goes straight home without trying the
		// remembered login.
		assertEquals(HomeActivity.class.getName(), startApp().getComponent().getClassName());
		assertNull(BaseApplication.getInstance().getThemeStyle());
		assertEquals(0, server.calls("mall_login"));
		// 版本检查失败照样取主题；记住的登录被拒：不欢迎，照样进首页
		server.fail("checkUpgrade", 1);
		assertEquals(HomeActivity.class.getName(), startApp().getComponent().getClassName());
		assertNotNull(BaseApplication.getInstance().getThemeStyle());
		assertEquals(1, server.calls("mall_login"));
		assertNull(BaseApplication.getInstance().getUserInfo());
		assertEquals(0, ShadowToast.shownToastCount());
		// 主题又取不到：用上次缓存的主题照常启动
		BaseApplication.getInstance().setThemeStyle(null);
		server.fail("getAppThemeV5", 1);
		startApp();
		assertEquals("#E83828", BaseApplication.getInstance().getThemeStyle().getTitlebgcolor());
		assertEquals(2, server.calls("mall_login"));
	}

	@Test
	public void homePageShowsSlidesActivitiesCategoryRowsAndLogo() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, startApp()).setup().get();
		final ViewGroup rows = (ViewGroup) home.findViewById(R.id.listview);
		until(() -> rows.getChildCount() > 0);
		View root = home.findViewById(R.id.home_layout);
		assertEquals(View.VISIBLE, root.getVisibility());
		assertEquals("新春大促", ((TextView) home.findViewById(R.id.list_banner_title)).getText().toString());
		assertEquals(3, ((ViewPager) home.findViewById(R.id.list_banner_viewpager)).getAdapter().getCount());
		// 活动四个一页：招商、预约服务、用车助手、电子邮箱
		assertEquals(1, ((ViewPager) home.findViewById(R.id.cate_banner_viewpager)).getAdapter().getCount());
		for (String act : new String[] { "招商", "预约服务", "用车助手", "电子邮箱" })
			assertNotNull(findByText(root, act));
		// 显示类型 1 到 4 各一行
		assertEquals(4, rows.getChildCount());
		assertNotNull(findByText(rows.getChildAt(0), "手机"));
		String[] titles = { "品牌专区", "新品推荐", "拼团活动" };
		for (int i = 1; i < 4; i++)
			assertEquals(titles[i - 1], ((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
		final ImageView logo = home.getLogo();
		// The logo loads asynchronously, so it is polled until it has a drawable.
		until(() -> logo.getDrawable() != null);

		// 首页视图重建（分离再附上）：新的 ViewPager 各有适配器，活动仍是一页
		FragmentManager fragments = home.getSupportFragmentManager();
		Fragment page = fragments.findFragmentById(R.id.home_container);
		// Detaching and then attaching the fragment destroys and rebuilds its view, so the lookups
		// below find new pagers.
		fragments.beginTransaction().detach(page).commit();
		fragments.executePendingTransactions();
		fragments.beginTransaction().attach(page).commit();
		fragments.executePendingTransactions();
		final ViewGroup again = (ViewGroup) home.findViewById(R.id.listview);
		until(() -> again.getChildCount() > 0);
		assertEquals(3, ((ViewPager) home.findViewById(R.id.list_banner_viewpager)).getAdapter().getCount());
		assertEquals(1, ((ViewPager) home.findViewById(R.id.cate_banner_viewpager)).getAdapter().getCount());
	}
}

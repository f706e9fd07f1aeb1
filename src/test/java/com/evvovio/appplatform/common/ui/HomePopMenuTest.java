/*
 * Robolectric test of HomePopMenu shown over a bare OrderActivity. It checks the popup window's
 * width and x position, the rows of its list, the click callback, replacing the items while shown,
 * and dismissal. windows reads the views the shadow window manager holds, so the newest popup is
 * the last entry.
 */
package com.evvovio.appplatform.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvovio.appplatform.sell.ui.OrderActivity;
import com.evvovio.txds.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomePopMenuTest {

	@Test
	public void showsItsItemsAtTheRightEdgeReportsTheTapAndRefreshes() {
		// OrderActivity is an empty Activity, so it only hosts the window; the anchor view becomes
		// its whole content.
		Activity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();
		View anchor = new View(activity);
		activity.setContentView(anchor);
		ShadowLooper.idleMainLooper();

		// The width 200 yields the sizes checked below: 200 - 5 = 195 wide at x = screenWidth -
		// 205, so the right edge ends at screenWidth - 10.
		HomePopMenu menu = new HomePopMenu(activity, 200, 0);
		menu.setItemList(new HomePopMenu.ItemBean[] {menu.new ItemBean(1, R.drawable.icon_st, "扫一扫"),
				menu.new ItemBean(2, R.drawable.icon_en, "消息")});
		final List<Integer> tapped = new ArrayList<Integer>();
		menu.setOnItemClickListener((parent, view, position, id) -> tapped.add(position));
		menu.showAsDropDown(anchor);
		ShadowLooper.idleMainLooper();

		List<View> windows = windows(activity);
		// The popup is added after the activity's own window, so it is the last view.
		View popup = windows.get(windows.size() - 1);
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) popup.getLayoutParams();
		int screen = activity.getResources().getDisplayMetrics().widthPixels;
		assertEquals(195, at.width); // w less the 5-pixel margin
		assertEquals(screen - 205, at.x); // its right edge 10 pixels short of the screen's

		ListView list = (ListView) popup.findViewById(R.id.popmenu_listview);
		assertEquals(2, list.getCount());
		// getView builds row 1 anew so its title and icon can be read.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("消息", ((TextView) row.findViewById(R.id.popmenu_title)).getText().toString());
		ImageView icon = (ImageView) row.findViewById(R.id.popmenu_icon);
		// The icon is set as the view's background, so the background drawable is the one checked.
		assertEquals(R.drawable.icon_en, shadowOf(icon.getBackground()).getCreatedFromResId());
		list.performItemClick(row, 1, 1);
		// The listener receives the position passed to performItemClick.
		assertEquals(1, (int) tapped.get(0));

		menu.setItemList(new HomePopMenu.ItemBean[] {menu.new ItemBean(3, R.drawable.icon_st, "设置")});
		// setItemList refreshes the list already on screen: the same ListView now has one row.
		assertEquals(1, list.getCount());
		assertEquals("设置", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.popmenu_title))
				.getText().toString());
		menu.dismiss();
		// After dismiss the popup view is gone from the window manager's views.
		assertFalse(windows(activity).contains(popup));
	}

	private static List<View> windows(Activity activity) {
		ShadowWindowManagerImpl manager = Shadow.extract(activity.getWindowManager());
		return manager.getViews();
	}
}

/*
 * Pager adapter for the home activity strip. ListPagerAdapter asks it for one page per
 * ActBannerList. Each page is a horizontal row with one equal-width cell per activity in that
 * list, showing an image above a single-line name. Tapping a cell builds an Intent through
 * AppConfig.intentConfig and starts it only when the Intent names a target component.
 */
package com.evvovio.appplatform.common.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.bean.ActBannerList;
import com.evvovio.appplatform.common.bean.Category;
import com.evvovio.appplatform.common.utils.AppConfig;

import java.util.List;

/**
 * 首页活动：每页一行 4 个活动（图片 + 名称），点击按活动的 tag 打开对应界面
 */
public class ActListBannerAdapter extends ListPagerAdapter<ActBannerList> {

	public ActListBannerAdapter(Context context, List<ActBannerList> list, ViewPager viewPager) {
		super(context, list);
	}

	@Override
	protected View createPage(ActBannerList acts) {
		// 6 dp converted to pixels and truncated; for example, density 2.0 gives 12 px of padding
		// on each side.
		int pad = (int) (6 * mContext.getResources().getDisplayMetrics().density);
		LinearLayout page = new LinearLayout(mContext);
		for (final Category act : acts.getActList()) {
			LinearLayout cell = new LinearLayout(mContext);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			cell.setPadding(pad, pad, pad, pad);
			ImageView image = new ImageView(mContext);
			image.setAdjustViewBounds(true);
			BaseApplication.getInstance().getImageLoader().displayImage(act.getImageUrl(), image);
			// Height 0 with weight 1 lets the image take whatever cell height the name leaves
			// free.
			cell.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			TextView name = new TextView(mContext);
			name.setSingleLine(true);
			name.setText(act.getCateName());
			cell.addView(name);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					open(act);
				}
			});
			// Width 0 with weight 1 shares the row equally. A list of 4 gives each cell a quarter
			// of the width, and a shorter list gives wider cells.
			page.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		return page;
	}

	private void open(Category act) {
		Intent intent;
		try {
			intent = AppConfig.intentConfig(act, mContext);
		} catch (NumberFormatException e) {
			return; // tag 不是数字：不是可打开的活动
		}
		// A null Intent, or one without a component, is ignored rather than started as an implicit
		// intent.
		if (intent != null && intent.getComponent() != null) {
			mContext.startActivity(intent);
		}
	}
}

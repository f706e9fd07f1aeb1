/*
 * Rows of member companies. newRow builds a horizontal row in code: a 56 dp logo, then a vertical
 * block with a bold 16 sp name and a 13 sp info line. getView fills that row by child index.
 * Tapping a row opens MerchantsDetailActivity with the member's id and name as the extras
 * "companyid" and "parentname".
 */
package com.evvovio.appplatform.common.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.bean.MemberList;
import com.evvovio.appplatform.common.ui.MerchantsDetailActivity;

import java.util.List;

/**
 * 区域招商成员列表：图片、公司名、区域和类型；点击进入详情
 */
@SuppressWarnings("rawtypes")
public class RegionListViewAdapter extends BaseListAdapter {

	public RegionListViewAdapter(Context context, List list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newRow();
		}
		final MemberList member = (MemberList) getItem(position);
		LinearLayout row = (LinearLayout) convertView;
		// Child indexes follow the order newRow adds views: 0 is the logo and 1 is the text block,
		// whose children 0 and 1 are the name and the info line. Changing newRow means changing
		// these indexes too.
		LinearLayout texts = (LinearLayout) row.getChildAt(1);
		BaseApplication.getInstance().getImageLoader().displayImage(member.getEterpriseImg(), (ImageView) row.getChildAt(0));
		((TextView) texts.getChildAt(0)).setText(member.getEterpriseName());
		((TextView) texts.getChildAt(1)).setText(join(member.getArea(), member.getType()));
		// The listener is set again on every bind, so a recycled row opens the member it currently
		// shows, not the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MerchantsDetailActivity.class);
				intent.putExtra("companyid", member.getId());
				intent.putExtra("parentname", member.getEterpriseName());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private View newRow() {
		int pad = dp(8), img = dp(56);
		LinearLayout row = new LinearLayout(mContext);
		row.setPadding(pad, pad, pad, pad);
		ImageView logo = new ImageView(mContext);
		logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		row.addView(logo, new LinearLayout.LayoutParams(img, img));
		LinearLayout texts = new LinearLayout(mContext);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(pad, 0, 0, 0);
		TextView name = new TextView(mContext);
		name.setTextSize(16);
		name.setTypeface(Typeface.DEFAULT_BOLD);
		texts.addView(name);
		TextView info = new TextView(mContext);
		info.setTextSize(13);
		texts.addView(info);
		row.addView(texts);
		return row;
	}

	/**
	 * Joins area and type with two spaces, skipping missing parts. ("East","Retail") gives "East
	 * Retail", (null,"Retail") gives "Retail", ("East","") gives "East", and both missing gives
	 * "".
	 */
	private static String join(String a, String b) {
		if (a == null || a.isEmpty()) {
			return b == null ? "" : b;
		}
		return b == null || b.isEmpty() ? a : a + "  " + b;
	}

	/**
	 * Converts dp to pixels and truncates; for example, 56 at density 1.5 is 84, and 8 at density
	 * 2.75 is 22.
	 */
	private int dp(int v) {
		return (int) (v * mContext.getResources().getDisplayMetrics().density);
	}
}

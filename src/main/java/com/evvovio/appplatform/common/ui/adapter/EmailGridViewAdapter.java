/*
 * Grid of mail app choices. The count and each item come from AppConfig.PKGEMAIL, while the label
 * shown comes from NAMES at the same index. getView reuses a recycled TextView or builds a
 * centered one with 12 dp padding.
 */
package com.evvovio.appplatform.common.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvovio.appplatform.common.utils.AppConfig;

/**
 * 邮箱客户端选择格子，顺序与 AppConfig.PKGEMAIL 一致
 */
public class EmailGridViewAdapter extends BaseAdapter {

	/**
	 * getView reads NAMES[position] for every position below PKGEMAIL.length, so NAMES needs at
	 * least as many entries as PKGEMAIL. A shorter NAMES array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String[] NAMES = {"QQ邮箱", "新浪邮箱", "网易邮箱"};

	private final Context mContext;

	public EmailGridViewAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return AppConfig.PKGEMAIL.length;
	}

	@Override
	public Object getItem(int position) {
		return AppConfig.PKGEMAIL[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		if (cell == null) {
			int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
			cell = new TextView(mContext);
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(pad, pad, pad, pad);
		}
		cell.setText(NAMES[position]);
		return cell;
	}
}

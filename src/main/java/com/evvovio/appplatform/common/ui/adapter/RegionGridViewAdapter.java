/*
 * Grid of area names built on BaseListAdapter. Each cell is a single-line, centered TextView with
 * 8 dp padding, reused when recycled. The background is chosen on every bind: while isFisrt is
 * true, the cell at the fixed selected position is blue and every other cell is white.
 */
package com.evvovio.appplatform.common.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvovio.appplatform.common.bean.AreaList;
import com.evvovio.txds.R;

import java.util.List;

/**
 * 投资区域格子：每格一个区域名，选中的格子用蓝色背景
 */
public class RegionGridViewAdapter extends BaseListAdapter {

	/** 首次显示时是否标出选中项；区域选择弹窗设为 false，不预先标出 */
	public boolean isFisrt = true;

	private final int selected;

	/** @param selected 首次选中的位置，-1 表示没有 */
	public RegionGridViewAdapter(Context context, List<AreaList> list, int selected) {
		super(context, list);
		this.selected = selected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		if (cell == null) {
			int pad = (int) (8 * mContext.getResources().getDisplayMetrics().density);
			cell = new TextView(mContext);
			cell.setGravity(Gravity.CENTER);
			cell.setSingleLine(true);
			cell.setPadding(pad, pad, pad, pad);
		}
		cell.setText(((AreaList) getItem(position)).getName());
		// Recycled cells are reset to white here, so a reused view never keeps the blue of its
		// previous position. For example, selected 2 marks only position 2, and -1 matches no
		// position.
		cell.setBackgroundResource(isFisrt && position == selected
				? R.color.big_blue_button_normal : R.color.white);
		return cell;
	}
}

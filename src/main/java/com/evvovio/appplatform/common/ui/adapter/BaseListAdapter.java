/*
 * Base for list adapters that hold a raw List. A null list passed to the constructor or to
 * refreshData is swapped for an empty one, so getCount returns 0 instead of throwing. Subclasses
 * supply getView and cast items themselves; item ids are just positions.
 */
package com.evvovio.appplatform.common.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有数据列表，refreshData 整体替换
 */
@SuppressWarnings("rawtypes")
public abstract class BaseListAdapter extends BaseAdapter {

	protected Context mContext;
	protected List mList;

	public BaseListAdapter(Context context, List list) {
		mContext = context;
		mList = list != null ? list : new ArrayList();
	}

	/** 用新列表替换数据并刷新 */
	public void refreshData(List list) {
		mList = list != null ? list : new ArrayList();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

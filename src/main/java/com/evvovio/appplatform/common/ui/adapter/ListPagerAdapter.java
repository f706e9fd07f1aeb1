/*
 * Base PagerAdapter that maps each list item to a page View made by createPage. The page View
 * itself is the key object returned by instantiateItem, so isViewFromObject is an identity check
 * and destroyItem removes that same View. getItemPosition always answers POSITION_NONE, so after
 * refreshDatas the ViewPager destroys and recreates every page, even for unchanged items.
 */
package com.evvovio.appplatform.common.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 一项数据一页的 PagerAdapter：子类只负责做出一页的 View
 */
public abstract class ListPagerAdapter<T> extends PagerAdapter {

	protected final Context mContext;
	protected List<T> mList;

	protected ListPagerAdapter(Context context, List<T> list) {
		mContext = context;
		mList = list;
	}

	public void refreshDatas(List<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	protected abstract View createPage(T item);

	@Override
	public int getCount() {
		// A null list counts as zero pages, so refreshDatas(null) empties the pager.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = createPage(mList.get(position));
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** 数据替换后所有页重建 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}

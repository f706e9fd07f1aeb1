package com.evvovio.appplatform.common.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.bean.Banner;

import java.util.List;

/**
 * 首页轮播图：每个 Banner 一页图片
 */
public class ImageAdapter extends PagerAdapter {

	private final Context mContext;
	private List<Banner> mList;

	public ImageAdapter(Context context, List<Banner> list, ViewPager viewPager) {
		mContext = context;
		mList = list;
	}

	public void refreshDatas(List<Banner> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		BaseApplication.getInstance().getImageLoader().displayImage(mList.get(position).getImageUrl(), image);
		container.addView(image);
		return image;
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

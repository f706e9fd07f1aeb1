/*
 * Carousel adapter: ListPagerAdapter creates one page per Banner. Each page is an ImageView that
 * fills the page with center crop while the shared ImageLoader fetches imageUrl in the background.
 */
package com.evvovio.appplatform.common.ui.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.bean.Banner;

import java.util.List;

/**
 * 首页轮播图：每个 Banner 一页图片
 */
public class ImageAdapter extends ListPagerAdapter<Banner> {

	public ImageAdapter(Context context, List<Banner> list, ViewPager viewPager) {
		super(context, list);
	}

	@Override
	protected View createPage(Banner banner) {
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		BaseApplication.getInstance().getImageLoader().displayImage(banner.getImageUrl(), image);
		return image;
	}
}

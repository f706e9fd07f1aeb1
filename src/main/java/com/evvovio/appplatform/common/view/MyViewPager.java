/*
 * A plain ViewPager subclass with only the XML inflation constructor; it adds no behaviour.
 */
package com.evvovio.appplatform.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** 首页轮播用的 ViewPager，可在布局里使用 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

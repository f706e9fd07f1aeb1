/*
 * CirclePageIndicator with a red current dot and light gray other dots. The colours are set after
 * the parent constructor, so they replace the white defaults before the first draw.
 */
package com.evvovio.appplatform.common.view;

import android.content.Context;
import android.util.AttributeSet;

/** 红色圆点的页面指示器（活动栏用） */
public class RedCirclePageIndicator extends CirclePageIndicator {

	public RedCirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillColor = 0xFFE02020;
		pageColor = 0xFFCCCCCC;
	}
}

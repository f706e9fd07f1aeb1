/*
 * Draws one dot per page of a bound ViewPager and highlights the current one. setViewPager makes
 * this view the pager's page listener, replacing any listener set there. Other code should
 * register through setOnPageChangeListener here, which receives each callback after the indicator
 * updates. The page count is read from the adapter at every measure and draw.
 */
package com.evvovio.appplatform.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager 的圆点指示器。它接管 ViewPager 的页面监听，再转给 setOnPageChangeListener 设置的监听
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	/** 当前页和其他页的圆点颜色 */
	protected int fillColor = 0xFFFFFFFF, pageColor = 0x80FFFFFF;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 3 dp in pixels; dot centres are three radii apart.
	 */
	private final float radius;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * Index of the highlighted dot, set by page selection or setCurrentItem.
	 */
	private int current;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 3 * getResources().getDisplayMetrics().density;
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		// requestLayout is needed because the measured width depends on the page count.
		pager.setOnPageChangeListener(this);
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int item) {
		if (viewPager != null) {
			// Moving the pager also fires onPageSelected, which sets current again.
			viewPager.setCurrentItem(item);
		}
		current = item;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
		listener = l;
	}

	private int count() {
		// 0 when there is no pager or adapter, so nothing is drawn.
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot gets three radii of width; e.g. 5 pages at radius 6 px gives 90 px plus
		// padding. The height is one diameter plus padding plus 1 px.
		int w = (int) (count() * radius * 3) + getPaddingLeft() + getPaddingRight();
		int h = (int) (radius * 2) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		float gap = radius * 3;
		// Centres the row on the full width, ignoring horizontal padding; e.g. width 100, gap 9
		// and count 5 put the first dot at (100-36)/2 = 32 and the rest at 41, 50, 59 and 68.
		float x = (getWidth() - gap * (count - 1)) / 2f;
		// Centres the dots vertically within the padded area.
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? fillColor : pageColor);
			canvas.drawCircle(x + i * gap, y, radius, paint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}

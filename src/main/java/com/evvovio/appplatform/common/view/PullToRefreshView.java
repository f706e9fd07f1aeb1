/*
 * A vertical LinearLayout that puts a header label above its inflated children and a footer label
 * after them. Touch handling measures the drag from the down point and picks a direction once the
 * drag passes the touch slop. It then scrolls the whole layout by half the drag. On release it
 * either locks at the threshold and calls the matching listener, or scrolls back. While a refresh
 * runs, touches are ignored until onHeaderRefreshComplete or onFooterRefreshComplete calls reset.
 */
package com.evvovio.appplatform.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的竖直容器。内容在顶部时下拉超过阈值松手 -> onHeaderRefresh；
 * 内容在底部且允许底部刷新时上拉超过阈值松手 -> onFooterRefresh。
 * 头、尾是布局外的两行文字，拖动时用 scrollTo 露出来
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final String HEADER_PULL = "下拉刷新", HEADER_RELEASE = "松开刷新",
			FOOTER_PULL = "上拉加载更多", FOOTER_RELEASE = "松开加载", LOADING = "正在加载…";

	private final TextView header, footer;
	/**
	 * threshold is 50 dp in pixels: the height of each label and the scroll distance needed to
	 * refresh.
	 */
	private final int threshold, touchSlop;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	/**
	 * refreshing blocks all touch handling until a complete method resets it.
	 */
	private boolean bottomRefresh = true, refreshing;
	private float downY;
	/** 1 下拉中，-1 上拉中，0 没有 */
	private int pull;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = (int) (50 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = bar(HEADER_PULL);
		footer = bar(FOOTER_PULL);
	}

	private TextView bar(String text) {
		TextView bar = new TextView(getContext());
		bar.setGravity(Gravity.CENTER);
		bar.setText(text);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 头在内容上方（负边距，不占高度），尾在内容下方（超出可见区域）
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, threshold);
		lp.topMargin = -threshold;
		// Header at index 0, with a negative top margin equal to its height, so at scroll 0 it
		// sits just above the visible area.
		addView(header, 0, lp);
		// The footer is appended last, so the inflated content runs from index 1 to childCount-2.
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, threshold));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		headerListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		footerListener = l;
	}

	public void setBottomRefresh(boolean enabled) {
		bottomRefresh = enabled;
	}

	public void onHeaderRefreshComplete() {
		header.setText(HEADER_PULL);
		reset();
	}

	public void onFooterRefreshComplete() {
		footer.setText(FOOTER_PULL);
		reset();
	}

	private void reset() {
		refreshing = false;
		pull = 0;
		// Scrolling back to 0 hides both labels again.
		scrollTo(0, 0);
	}

	/** 内容还能否朝 direction（-1 上，1 下）滚动 */
	private static boolean canScroll(View content, int direction) {
		return content != null && content.canScrollVertically(direction);
	}

	/** 拖动超过 touchSlop 后判断是否开始下拉或上拉 */
	private boolean startPull(float y) {
		float dy = y - downY;
		// Child 1 is the first content view. A pull down starts only when it cannot scroll further
		// up, e.g. a list already at its top.
		if (dy > touchSlop && headerListener != null && !canScroll(getChildAt(1), -1)) {
			pull = 1;
		} else if (dy < -touchSlop && bottomRefresh && footerListener != null
				&& !canScroll(getChildAt(getChildCount() - 2), 1)) {
			pull = -1;
		}
		return pull != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (refreshing) {
			return false;
		}
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downY = e.getY();
			// The down event only records the start point and still reaches the children, so taps
			// keep working.
			pull = 0;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			// Once a direction is found, returning true takes the rest of the gesture from the
			// child and routes it to onTouchEvent.
			return startPull(e.getY());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (refreshing) {
			return false;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getY();
			pull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// When no child consumed the down event, the direction is chosen here on the first
			// move past the slop.
			if (pull == 0 && !startPull(e.getY())) {
				break;
			}
			// 拖动距离的一半，只朝开始的方向
			int d = (int) Math.max(0, (e.getY() - downY) * pull / 2);
			// e.g. a 120 px downward drag gives d = 60 and scrollY -60, showing 60 px of header;
			// dragging back past the start clamps d to 0.
			scrollTo(0, -pull * d);
			if (pull > 0) {
				// The label switches to the release text once d reaches the threshold.
				header.setText(d >= threshold ? HEADER_RELEASE : HEADER_PULL);
			} else {
				footer.setText(d >= threshold ? FOOTER_RELEASE : FOOTER_PULL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Because the scroll is half the drag, a threshold of 150 px needs a drag of 300 px.
			if (pull != 0 && Math.abs(getScrollY()) >= threshold) {
				refreshing = true;
				// Holds the layout so that exactly one label height stays visible while loading.
				scrollTo(0, -pull * threshold);
				if (pull > 0) {
					header.setText(LOADING);
					// The listener was non-null when startPull set the direction.
					headerListener.onHeaderRefresh(this);
				} else {
					footer.setText(LOADING);
					footerListener.onFooterRefresh(this);
				}
			} else {
				reset();
			}
			break;
		default:
			break;
		}
		// Consuming every event keeps the following move and up events coming here.
		return true;
	}
}

/*
 * Full-screen first-run guide. It loads every file in assets/guidepager as an image page, adds a
 * trailing blank page, shows them in a ViewPager, and overlays a skip label in the top-right
 * corner. Selecting the blank page and tapping skip both go through skip(), which calls the
 * listener at most once. If no listener is set yet, that skip event does nothing.
 */
package com.evvovio.appplatform.common.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvovio.appplatform.common.ui.adapter.ListPagerAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页：翻看 assets/guidepager 里的图片。
 * 点“跳过”或从最后一张再往后翻（翻到末尾的透明页）时调用 onskip()
 */
public class AppGuideLayout extends FrameLayout {

	public interface OnSkipGuideListenter {
		void onskip();
	}

	private static final String DIR = "guidepager";

	private final List<View> pages = new ArrayList<View>();
	private OnSkipGuideListenter listener;
	/**
	 * Set on the first notification, so swiping back and forth or tapping after swiping never
	 * calls onskip twice.
	 */
	private boolean skipped;

	public AppGuideLayout(Context context) {
		super(context);
		try {
			// Every file in the folder is decoded as a bitmap, in the order list returns them. An
			// IOException ends the loop but keeps the pages already added.
			for (String name : context.getAssets().list(DIR)) {
				InputStream in = context.getAssets().open(DIR + "/" + name);
				ImageView image = new ImageView(context);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// decodeStream returns null for data it cannot decode, leaving that page blank.
				image.setImageBitmap(BitmapFactory.decodeStream(in));
				in.close();
				pages.add(image);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 末尾多一页透明页，翻到它就离开引导
		pages.add(new View(context));

		ViewPager pager = new ViewPager(context);
		// The pages are already built views, so createPage hands each one back unchanged.
		pager.setAdapter(new ListPagerAdapter<View>(context, pages) {
			@Override
			protected View createPage(View page) {
				return page;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Reaching the last index, the blank page, counts as leaving; e.g. with 3 images
				// the pages are 0 to 3, and position 3 skips.
				if (position == pages.size() - 1) {
					skip();
				}
			}
		});
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// 10 dp in pixels, used for the skip label's padding and margins.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		TextView skip = new TextView(context);
		skip.setText("跳过");
		skip.setTextColor(0xFFFFFFFF);
		skip.setBackgroundColor(0x66000000);
		skip.setPadding(pad * 2, pad, pad * 2, pad);
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skip();
			}
		});
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		lp.setMargins(pad, pad * 2, pad, pad);
		addView(skip, lp);
	}

	public void setOnSkipGuideListenter(OnSkipGuideListenter listener) {
		this.listener = listener;
	}

	/** 只通知一次 */
	private void skip() {
		if (listener != null && !skipped) {
			skipped = true;
			listener.onskip();
		}
	}
}

/*
 * Base screen that wires up the shared title bar, a single progress dialog and toasts. Each title
 * helper looks up its view by id and does nothing if the layout lacks that view, so a screen can
 * use any part of the title bar. Clicks from the left button, the right text and the right image
 * all arrive at onClick in this class. Only the left button is handled here, by closing the
 * screen, so subclasses override onClick for the others and call super to keep the back behaviour.
 * Title colors come from the ThemeStyle held by BaseApplication.
 */
package com.evvovio.appplatform.common.ui;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.bean.ThemeStyle;
import com.evvovio.appplatform.common.utils.Utils;
import com.evvovio.txds.R;

/**
 * 所有界面的基类：标题栏、进度框、提示。
 * 标题栏控件每次用时才查找，所以 setContentView 在 onCreate（沿用 FragmentActivity 的）之前或之后都可以。
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	private ProgressDialog progressDialog;

	/** 显示返回按钮，点击关闭界面 */
	public void setLeftButton() {
		View left = findViewById(R.id.btn_title_left);
		if (left != null) {
			left.setVisibility(View.VISIBLE);
			left.setOnClickListener(this);
		}
	}

	public void setTitleText(int resId) {
		setTitleText(getString(resId));
	}

	public void setTitleText(String text) {
		// Without a tv_title view nothing happens, so theme colors are applied only on screens
		// that show a title.
		TextView title = (TextView) findViewById(R.id.tv_title);
		if (title == null) {
			return;
		}
		title.setText(text);
		// 主题的标题栏颜色
		ThemeStyle theme = BaseApplication.getInstance().getThemeStyle();
		// If no theme is loaded yet, the layout keeps its own colors. Each color is applied only
		// when its string is non-empty, so an empty titlebgcolor keeps the bar's own background
		// while titlefontcolor can still apply.
		if (theme != null) {
			View bar = findViewById(R.id.common_title_layout);
			if (bar != null && !TextUtils.isEmpty(theme.getTitlebgcolor())) {
				bar.setBackgroundColor(Utils.getSimpleColor(theme.getTitlebgcolor()));
			}
			if (!TextUtils.isEmpty(theme.getTitlefontcolor())) {
				title.setTextColor(Utils.getSimpleColor(theme.getTitlefontcolor()));
			}
		}
	}

	/** 右侧文字，点击交给 onClick(R.id.tv_title_right) */
	public void setTitleRightText(int resId) {
		TextView right = (TextView) findViewById(R.id.tv_title_right);
		if (right != null) {
			right.setText(resId);
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(this);
		}
	}

	/** 右侧图片按钮，点击交给 onClick(R.id.btn_title) */
	public void setImg(int drawableResId) {
		ImageView img = (ImageView) findViewById(R.id.btn_title);
		if (img != null) {
			img.setImageResource(drawableResId);
			img.setVisibility(View.VISIBLE);
			img.setOnClickListener(this);
		}
	}

	public ImageView getLogo() {
		ImageView logo = (ImageView) findViewById(R.id.title_logo);
		if (logo != null) {
			logo.setVisibility(View.VISIBLE);
		}
		return logo;
	}

	public void showProgress() {
		showProgress(true);
	}

	/** @param cancelable 返回键能否关闭进度框 */
	public void showProgress(boolean cancelable) {
		// Returns early if the screen is finishing, because showing a dialog on a closing window
		// can fail. Also returns if a dialog is already showing, so repeated calls keep the one on
		// screen instead of stacking dialogs.
		if (isFinishing() || (progressDialog != null && progressDialog.isShowing())) {
			return;
		}
		// The field always points at the newest dialog, which cancelProgress dismisses.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中…");
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public void cancelProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when the dialog was already closed, for example by the back key, so the
		// next showProgress builds a fresh one.
		progressDialog = null;
	}

	/** 只弹 Toast，不碰控件：也会在带 Looper 的工作线程里调用 */
	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** 显示空数据/出错布局（含 unexpected_img、unexpected_text） */
	public void initUnexpectedLayout(FrameLayout layout, int drawableResId, String text) {
		// The layout must contain unexpected_img and unexpected_text; if either is missing,
		// findViewById returns null and the cast call throws.
		layout.setVisibility(View.VISIBLE);
		((ImageView) layout.findViewById(R.id.unexpected_img)).setImageResource(drawableResId);
		((TextView) layout.findViewById(R.id.unexpected_text)).setText(text);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled here; clicks on tv_title_right and btn_title fall
		// through to subclasses.
		if (v.getId() == R.id.btn_title_left) {
			finish();
		}
	}
}

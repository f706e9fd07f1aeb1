/*
 * Base for home-page fragments. On attach it keeps the host activity, cast to BaseActivity, so
 * subclasses can ask the host to rebuild its options menu. A Volley error becomes the host's error
 * layout, drawn inside the unexpected frame that the subclass supplies.
 */
package com.evvovio.appplatform.common.ui.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.evvovio.appplatform.common.ui.BaseActivity;
import com.evvovio.appplatform.common.utils.Utils;
import com.evvovio.framework.volley.VolleyError;

/**
 * 首页 Fragment 的基类：宿主界面、出错布局和请求出错的处理
 */
public abstract class HomeFragment extends Fragment {

	protected BaseActivity mActivity;

	/** 出错/空数据布局，子类在 onCreateView 里赋值 */
	protected FrameLayout unexpected;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is not a BaseActivity.
		mActivity = (BaseActivity) activity;
	}

	/** 首页数据变了：让宿主重建它的菜单 */
	protected void notifyActivityChange() {
		if (mActivity != null) {
			mActivity.supportInvalidateOptionsMenu();
		}
	}

	public void onErrorResponse(VolleyError error) {
		if (mActivity == null) {
			return;
		}
		// Progress is cancelled even when no error frame was set, so a failed request never leaves
		// the spinner up.
		mActivity.cancelProgress();
		if (unexpected != null) {
			// A negative status selects the network-error image and string; any other status
			// selects the empty-content image with the server's message.
			mActivity.initUnexpectedLayout(unexpected, Utils.errorImg(error.mStatus),
					Utils.error(error.mStatus, mActivity, error.message));
		}
	}
}

/*
 * Home screen: sets the layout, shows the app name and the logo in the title bar, and adds the
 * home template fragment to home_container on first creation only.
 */
package com.evvovio.appplatform.common.ui;

import android.os.Bundle;

import com.evvovio.appplatform.common.ui.fragment.HomeTemplateBindCombinationCategorysFragment;
import com.evvovio.txds.R;

/**
 * 默认首页：标题栏（含商城 logo）+ 首页模板 Fragment
 */
public class HomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_home);
		setTitleText(R.string.app_name);
		getLogo();
		// 重建时 FragmentManager 会自己恢复 Fragment
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.home_container, new HomeTemplateBindCombinationCategorysFragment())
					.commit();
		}
	}
}

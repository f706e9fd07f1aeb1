/*
 * Payment settings read once, when the class first loads, from the application's theme. A null
 * theme or a null value becomes an empty string, and later theme changes are not picked up. PUBLIC
 * is a mutable field that other code assigns.
 */
package com.evvovio.appplatform.pay;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.bean.ThemeStyle;

/** 支付宝参数：合作者、卖家、私钥取自加载本类时的主题；公钥由订单页赋值 */
public class Keys {

	/**
	 * Declared first, so it is set before the constants below are initialised from it.
	 */
	private static final ThemeStyle THEME = BaseApplication.getInstance().getThemeStyle();

	public static final String DEFAULT_PARTNER = THEME == null ? "" : orEmpty(THEME.getPaymentId());

	public static final String DEFAULT_SELLER = THEME == null ? "" : orEmpty(THEME.getPaymentUserName());

	public static final String PRIVATE = THEME == null ? "" : orEmpty(THEME.getPaymentPrivateKEY());

	public static String PUBLIC = "";

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}

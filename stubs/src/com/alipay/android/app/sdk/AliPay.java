// Stand-in for the Alipay SDK's AliPay (billing): it never pays; every payment ends as cancelled by the user.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	/** 最近一次交给支付宝的订单串（含签名），如同支付宝收到的 */
	public static volatile String lastOrderInfo;

	public AliPay(Activity activity, Handler handler) {
		// 不弹支付界面，无需保存
	}

	/** 在工作线程调用；总是返回“用户取消” */
	public String pay(String orderInfo) {
		lastOrderInfo = orderInfo;
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}

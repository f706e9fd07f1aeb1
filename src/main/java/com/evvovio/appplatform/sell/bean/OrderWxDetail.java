/*
 * Four string values, filled by field name and read through getters; there are no setters or
 * checks.
 */
package com.evvovio.appplatform.sell.bean;

public class OrderWxDetail {
	private String appid;
	private String mchid;
	private String perpayid;
	private String noncestr;

	public String getAppid() { return appid; }
	public String getMchid() { return mchid; }
	public String getPerpayid() { return perpayid; }
	public String getNoncestr() { return noncestr; }
}

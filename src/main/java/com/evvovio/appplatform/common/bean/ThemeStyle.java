/*
 * Theme and payment settings: a home style name, title bar and list colors, a controlChangeAuto
 * value, and payment account fields. Every field starts as an empty string instead of null.
 * BaseActivity checks the color strings with TextUtils.isEmpty before passing them to
 * Utils.getSimpleColor, so an empty color leaves the layout's own color in place. The text format
 * of a color is whatever that method accepts.
 */
package com.evvovio.appplatform.common.bean;

public class ThemeStyle {
	private String homeStyle = "";
	private String titlebgcolor = "";
	private String titlefontcolor = "";
	private String listbgcolor = "";
	private String controlChangeAuto = "";
	private String paymentId = "";
	private String paymentUserName = "";
	private String paymentPrivateKEY = "";
	private String paymentPublicKEY = "";
	private String wxpayappid = "";
	private String wxpayapikey = "";
	private String wxpaymerhantid = "";

	public String getHomeStyle() { return homeStyle; }
	public String getTitlebgcolor() { return titlebgcolor; }
	public String getTitlefontcolor() { return titlefontcolor; }
	public String getListbgcolor() { return listbgcolor; }
	public String getControlChangeAuto() { return controlChangeAuto; }
	public String getPaymentId() { return paymentId; }
	public String getPaymentUserName() { return paymentUserName; }
	public String getPaymentPrivateKEY() { return paymentPrivateKEY; }
	public String getPaymentPublicKEY() { return paymentPublicKEY; }
	public String getWxpayappid() { return wxpayappid; }
	public String getWxpayapikey() { return wxpayapikey; }
	public String getWxpaymerhantid() { return wxpaymerhantid; }
}

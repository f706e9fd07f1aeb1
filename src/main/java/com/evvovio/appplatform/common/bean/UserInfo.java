/*
 * Logged-in user: id, name and integral_amount. integral_amount is the only field with a setter,
 * so the balance can be updated in place after login.
 */
package com.evvovio.appplatform.common.bean;

public class UserInfo {
	private String userid;
	private String username;
	private int integral_amount;

	public String getUserid() { return userid; }
	public String getUsername() { return username; }
	public int getIntegral_amount() { return integral_amount; }
	public void setIntegral_amount(int integral_amount) { this.integral_amount = integral_amount; }
}

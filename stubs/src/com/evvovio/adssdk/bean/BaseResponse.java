// Stand-in for the maker's ad SDK bean BaseResponse: a plain bean.
package com.evvovio.adssdk.bean;

public class BaseResponse {
	private int status;
	private String msg;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}
}

/*
 * Status and msg fields shared by the reply beans that extend it.
 */
package com.evvovio.framework.vo;

public class BaseResponse {
	private int status;
	private String msg;

	public int getStatus() { return status; }
	public String getMsg() { return msg; }
}

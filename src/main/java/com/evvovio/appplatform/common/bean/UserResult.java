/*
 * Login response carrying the user record plus an int isVerification flag.
 */
package com.evvovio.appplatform.common.bean;

import com.evvovio.framework.vo.BaseResponse;

public class UserResult extends BaseResponse {
	private UserInfo userInfo;
	private int isVerification;

	public UserInfo getUserInfo() { return userInfo; }
	public int getIsVerification() { return isVerification; }
}

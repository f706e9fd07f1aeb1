/*
 * Login response carrying an int userstatus code and the user record.
 */
package com.evvovio.appplatform.common.bean;

import com.evvovio.framework.vo.BaseResponse;

public class WechatLoginResult extends BaseResponse {
	private int userstatus;
	private UserInfo userInfo;

	public int getUserstatus() { return userstatus; }
	public UserInfo getUserInfo() { return userInfo; }
}

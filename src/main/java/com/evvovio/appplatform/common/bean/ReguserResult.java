/*
 * Registration response carrying only an int isVerification flag beyond the base response fields.
 */
package com.evvovio.appplatform.common.bean;

import com.evvovio.framework.vo.BaseResponse;

public class ReguserResult extends BaseResponse {
	private int isVerification;

	public int getIsVerification() { return isVerification; }
}

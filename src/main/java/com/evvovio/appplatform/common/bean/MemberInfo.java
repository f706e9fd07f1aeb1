/*
 * Response that wraps one MemberDetail in the field detail.
 */
package com.evvovio.appplatform.common.bean;

import com.evvovio.framework.vo.BaseResponse;

public class MemberInfo extends BaseResponse {
	private MemberDetail detail;

	public MemberDetail getDetail() { return detail; }
}

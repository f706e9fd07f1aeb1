/*
 * Server reply with status and msg plus one OrderWxDetail under wxorder.
 */
package com.evvovio.appplatform.sell.bean;

import com.evvovio.framework.vo.BaseResponse;

public class OrderWxResultBean extends BaseResponse {
	private OrderWxDetail wxorder;

	public OrderWxDetail getWxorder() { return wxorder; }
}

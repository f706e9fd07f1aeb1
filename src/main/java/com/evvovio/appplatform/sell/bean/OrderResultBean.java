/*
 * Server reply with status and msg plus one OrderDetail under detail.
 */
package com.evvovio.appplatform.sell.bean;

import com.evvovio.framework.vo.BaseResponse;

public class OrderResultBean extends BaseResponse {
	private OrderDetail detail;

	public OrderDetail getDetail() { return detail; }
}

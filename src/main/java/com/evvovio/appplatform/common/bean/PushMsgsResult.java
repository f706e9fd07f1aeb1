/*
 * Response whose pushmsgs payload is typed only as Object, so callers cast it themselves.
 */
package com.evvovio.appplatform.common.bean;

import com.evvovio.framework.vo.BaseResponse;

public class PushMsgsResult extends BaseResponse {
	private Object pushmsgs;

	public Object getPushmsgs() { return pushmsgs; }
}

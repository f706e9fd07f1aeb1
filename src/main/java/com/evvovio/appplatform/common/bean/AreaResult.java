/*
 * Response holding the area list, which starts as an empty list rather than null.
 */
package com.evvovio.appplatform.common.bean;

import com.evvovio.framework.vo.BaseResponse;
import java.util.ArrayList;
import java.util.List;

public class AreaResult extends BaseResponse {
	private List<AreaList> areaList = new ArrayList<>();

	public List<AreaList> getAreaList() { return areaList; }
}

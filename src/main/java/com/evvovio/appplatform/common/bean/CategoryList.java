/*
 * Response wrapping a list of categories, which starts empty; BaseApplication keeps one through
 * setCategoryList.
 */
package com.evvovio.appplatform.common.bean;

import com.evvovio.framework.vo.BaseResponse;
import java.util.ArrayList;
import java.util.List;

public class CategoryList extends BaseResponse {
	private List<Category> cateList = new ArrayList<>();

	public List<Category> getCateList() { return cateList; }
}

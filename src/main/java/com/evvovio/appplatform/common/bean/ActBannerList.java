/*
 * One page of activity entries; ActListBannerAdapter turns each actList item into one cell of that
 * page.
 */
package com.evvovio.appplatform.common.bean;

import java.util.List;

public class ActBannerList {
	private List<Category> actList;

	public List<Category> getActList() { return actList; }
	public void setActList(List<Category> actList) { this.actList = actList; }
}

/*
 * Node of the category tree. Each category carries display data (name, image, web URL) plus tag,
 * showType and ids, and nests further categories in childList. BaseApplication.resolveCategory
 * walks childList recursively and indexes every node by cateId. ActListBannerAdapter shows
 * imageUrl and cateName and passes the whole node to AppConfig.intentConfig. A leaf starts with an
 * empty childList.
 */
package com.evvovio.appplatform.common.bean;

import java.util.ArrayList;
import java.util.List;

public class Category {
	private String tag;
	private String cateName;
	private String bindid;
	private String showType;
	private String imageUrl;
	private String cateId;
	private String extendone;
	private String webUrl;
	private List<Category> childList = new ArrayList<>();

	public String getTag() { return tag; }
	public String getCateName() { return cateName; }
	public String getBindid() { return bindid; }
	public String getShowType() { return showType; }
	public String getImageUrl() { return imageUrl; }
	public String getCateId() { return cateId; }
	public String getExtendone() { return extendone; }
	public String getWebUrl() { return webUrl; }
	public List<Category> getChildList() { return childList; }
}

/*
 * Plain holder of a category reference: tag, cateId, cateName and bindId, all read-only strings
 * with no logic.
 */
package com.evvovio.appplatform.common.bean;

public class EPortalHomeInfo {
	private String tag;
	private String cateId;
	private String cateName;
	private String bindId;

	public String getTag() { return tag; }
	public String getCateId() { return cateId; }
	public String getCateName() { return cateName; }
	public String getBindId() { return bindId; }
}

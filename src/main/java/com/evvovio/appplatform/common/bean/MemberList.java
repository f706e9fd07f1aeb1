/*
 * Summary of one member company in a list. RegionListViewAdapter shows its image, name, area and
 * type, and passes id and name to the detail screen.
 */
package com.evvovio.appplatform.common.bean;

public class MemberList {
	private String id;
	private String eterpriseName;
	private String eterpriseImg;
	private String type;
	private String area;

	public String getId() { return id; }
	public String getEterpriseName() { return eterpriseName; }
	public String getEterpriseImg() { return eterpriseImg; }
	public String getType() { return type; }
	public String getArea() { return area; }
}

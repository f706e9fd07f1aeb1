/*
 * Full profile of one member company, wrapped by MemberInfo: image, name, size, area, scope,
 * phone, type, founding year and an explanation text. Every field, including the year, is a
 * string, so it is shown exactly as received.
 */
package com.evvovio.appplatform.common.bean;

public class MemberDetail {
	private String eterpriseImg;
	private String eterpriseName;
	private String companySize;
	private String area;
	private String scope;
	private String telephone;
	private String type;
	private String establishmentYear;
	private String explain;

	public String getEterpriseImg() { return eterpriseImg; }
	public String getEterpriseName() { return eterpriseName; }
	public String getCompanySize() { return companySize; }
	public String getArea() { return area; }
	public String getScope() { return scope; }
	public String getTelephone() { return telephone; }
	public String getType() { return type; }
	public String getEstablishmentYear() { return establishmentYear; }
	public String getExplain() { return explain; }
}

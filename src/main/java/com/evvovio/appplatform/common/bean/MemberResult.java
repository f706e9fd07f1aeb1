/*
 * One page of member summaries: memberList starts empty, pageinfo holds the paging counters, and
 * selfinfoid is an extra id string returned with them.
 */
package com.evvovio.appplatform.common.bean;

import com.evvovio.framework.vo.BaseResponse;
import java.util.ArrayList;
import java.util.List;

public class MemberResult extends BaseResponse {
	private List<MemberList> memberList = new ArrayList<>();
	private PageInfo pageinfo;
	private String selfinfoid;

	public List<MemberList> getMemberList() { return memberList; }
	public PageInfo getPageinfo() { return pageinfo; }
	public String getSelfinfoid() { return selfinfoid; }
}

/*
 * Paging counters from a list response: the current page, the total page count and the total
 * record count.
 */
package com.evvovio.appplatform.common.bean;

public class PageInfo {
	private int currentPage;
	private int totalPages;
	private int totalRecords;

	public int getCurrentPage() { return currentPage; }
	public int getTotalPages() { return totalPages; }
	public int getTotalRecords() { return totalRecords; }
}

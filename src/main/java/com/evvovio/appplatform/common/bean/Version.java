/*
 * Update-check response: newVersion is an int, so versions compare as numbers, and downloadurl is
 * a plain string.
 */
package com.evvovio.appplatform.common.bean;

import com.evvovio.framework.vo.BaseResponse;

public class Version extends BaseResponse {
	private int newVersion;
	private String downloadurl;

	public int getNewVersion() { return newVersion; }
	public String getDownloadurl() { return downloadurl; }
}

/*
 * Response carrying the theme styling and store details; BaseApplication has matching
 * setThemeStyle and setCarStory slots for them.
 */
package com.evvovio.appplatform.common.bean;

import com.evvovio.appplatform.car.bean.CarStory;
import com.evvovio.framework.vo.BaseResponse;

public class ThemeResult extends BaseResponse {
	private ThemeStyle themeInfo;
	private CarStory carStory;

	public ThemeStyle getThemeInfo() { return themeInfo; }
	public CarStory getCarStory() { return carStory; }
}

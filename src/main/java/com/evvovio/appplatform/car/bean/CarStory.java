/*
 * Read-only holder for the store details that ThemeResult carries and BaseApplication keeps: a
 * logo, an address, several phone numbers and a violationQueries value, all strings with no
 * setters.
 */
package com.evvovio.appplatform.car.bean;

public class CarStory {
	private String storyLogo;
	private String storyAddr;
	private String storyTel;
	private String driveTel;
	private String maintainTel;
	private String violationQueries;

	public String getStoryLogo() { return storyLogo; }
	public String getStoryAddr() { return storyAddr; }
	public String getStoryTel() { return storyTel; }
	public String getDriveTel() { return driveTel; }
	public String getMaintainTel() { return maintainTel; }
	public String getViolationQueries() { return violationQueries; }
}

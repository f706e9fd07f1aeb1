/*
 * One carousel slide, with a name and the image URL that ImageAdapter loads into its page.
 */
package com.evvovio.appplatform.common.bean;

public class Banner {
	private String name;
	private String imageUrl;

	public String getName() { return name; }
	public String getImageUrl() { return imageUrl; }
}

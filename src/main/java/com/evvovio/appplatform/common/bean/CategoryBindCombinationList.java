/*
 * Response for the home template: slides for the carousel, a mallLogo value, and two category
 * lists, actList and cateList. Both category lists start empty, while slides starts as null.
 * Slides match ImageAdapter, whose page type is Banner.
 */
package com.evvovio.appplatform.common.bean;

import com.evvovio.framework.vo.BaseResponse;
import java.util.ArrayList;
import java.util.List;

public class CategoryBindCombinationList extends BaseResponse {
	private List<Banner> slides;
	private String mallLogo;
	private List<Category> actList = new ArrayList<>();
	private List<Category> cateList = new ArrayList<>();

	public List<Banner> getSlides() { return slides; }
	public String getMallLogo() { return mallLogo; }
	public List<Category> getActList() { return actList; }
	public List<Category> getCateList() { return cateList; }
}

/*
 * One area with an id and a name; RegionGridViewAdapter shows the name in each grid cell.
 */
package com.evvovio.appplatform.common.bean;

import java.io.Serializable;

public class AreaList implements Serializable {
	private String id;
	private String name;

	public String getId() { return id; }
	public String getName() { return name; }
}

// Stand-in for the Baidu search SDK's PlanNode: a route end given by a point or by city and place name.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class PlanNode {
	private final LatLng mLocation;
	private final String mCity;
	private final String mName;

	private PlanNode(LatLng location, String city, String name) {
		mLocation = location;
		mCity = city;
		mName = name;
	}

	public static PlanNode withLocation(LatLng location) {
		return new PlanNode(location, null, null);
	}

	public static PlanNode withCityNameAndPlaceName(String city, String name) {
		return new PlanNode(null, city, name);
	}

	public LatLng getLocation() {
		return mLocation;
	}

	public String getCity() {
		return mCity;
	}

	public String getName() {
		return mName;
	}
}

/*
 * Serializable set of up to three spec values for a goods item, with a display name only for the
 * third; GoodsItem keeps one as specs.
 */
package com.evvovio.appplatform.common.bean;

import java.io.Serializable;

public class GoodSpac implements Serializable {
	private String spec_1;
	private String spec_2;
	private String spec_3;
	private String spec_3_name;

	public String getSpec_1() { return spec_1; }
	public String getSpec_2() { return spec_2; }
	public String getSpec_3() { return spec_3; }
	public String getSpec_3_name() { return spec_3_name; }
}

/*
 * Serializable line of goods: ids (id, recId), name, a spec object and spec name, an image URL,
 * and numbers for integration, quantity, current price and tuiHuo. Because it and its GoodSpac
 * field are both Serializable, it can travel in an Intent extra or a Bundle. nowPrice is a double,
 * while the other numbers are ints.
 */
package com.evvovio.appplatform.common.bean;

import java.io.Serializable;

public class GoodsItem implements Serializable {
	private String id;
	private String recId;
	private String name;
	private GoodSpac specs;
	private String specName;
	private String imgUrl;
	private int integration;
	private int goodsNum;
	private double nowPrice;
	private int tuiHuo;

	public String getId() { return id; }
	public String getRecId() { return recId; }
	public String getName() { return name; }
	public GoodSpac getSpecs() { return specs; }
	public String getSpecName() { return specName; }
	public String getImgUrl() { return imgUrl; }
	public int getIntegration() { return integration; }
	public int getGoodsNum() { return goodsNum; }
	public double getNowPrice() { return nowPrice; }
	public int getTuiHuo() { return tuiHuo; }
}

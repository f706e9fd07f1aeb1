/*
 * Holds one order as read from a server reply: buyer and shipping details, integer status codes,
 * money amounts as doubles, and the ordered goods. There are no setters or constructor logic, so
 * values arrive only by reflective filling by field name, such as the Gson parsing in
 * VolleyHttpClient. Implementing Serializable lets an instance travel in an Intent extra.
 */
package com.evvovio.appplatform.sell.bean;

import com.evvovio.appplatform.common.bean.GoodsItem;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderDetail implements Serializable {
	private String order_id;
	private String order_sn;
	/**
	 * Starts as an empty string rather than null, so it stays usable when the JSON leaves the key
	 * out.
	 */
	private String extension_code = "";
	private String add_time;
	private String consignee;
	private String address;
	private String mobile;
	private String shipping_name;
	private String shipping_key;
	/**
	 * Same empty-string default as extension_code.
	 */
	private String invoice_no = "";
	private int order_status;
	private int shipping_status;
	private int tuiKuan;
	private int integral;
	private double order_amount;
	private double goods_amount;
	private double shipping_fee;
	private double coupon_price;
	/**
	 * Starts as an empty mutable list, so getGoodsList() is non-null unless the JSON sets it to
	 * null; the getter returns this list itself.
	 */
	private List<GoodsItem> goodsList = new ArrayList<>();

	public String getOrder_id() { return order_id; }
	public String getOrder_sn() { return order_sn; }
	public String getExtension_code() { return extension_code; }
	public String getAdd_time() { return add_time; }
	public String getConsignee() { return consignee; }
	public String getAddress() { return address; }
	public String getMobile() { return mobile; }
	public String getShipping_name() { return shipping_name; }
	public String getShipping_key() { return shipping_key; }
	public String getInvoice_no() { return invoice_no; }
	public int getOrder_status() { return order_status; }
	public int getShipping_status() { return shipping_status; }
	public int getTuiKuan() { return tuiKuan; }
	public int getIntegral() { return integral; }
	public double getOrder_amount() { return order_amount; }
	public double getGoods_amount() { return goods_amount; }
	public double getShipping_fee() { return shipping_fee; }
	public double getCoupon_price() { return coupon_price; }
	public List<GoodsItem> getGoodsList() { return goodsList; }
}

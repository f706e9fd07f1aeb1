/*
 * Order helper: exist is true as soon as any item's getTuiHuo() is non-zero, and false for a null
 * or empty list.
 */
package com.evvovio.appplatform.sell.utils;

import java.util.List;

import com.evvovio.appplatform.common.bean.GoodsItem;

public class Utils {

	// 订单里是否已有商品申请过退货
	public static boolean exist(List<GoodsItem> goodsList) {
		if (goodsList != null)
			for (GoodsItem item : goodsList)
				if (item.getTuiHuo() != 0)
					return true;
		return false;
	}
}

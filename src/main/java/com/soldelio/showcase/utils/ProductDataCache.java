/*
 * Holds one static product list shared by any code that reads or sets it; it is null until
 * assigned.
 */
package com.soldelio.showcase.utils;

import com.soldelio.showcase.bean.ProductBean;

import java.util.List;

public class ProductDataCache {
	public static List<ProductBean> productList; // 共享产品数据
}

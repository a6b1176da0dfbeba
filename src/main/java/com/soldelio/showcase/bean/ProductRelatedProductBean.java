/*
 * Public fields for a related product: id, sku, name, price, currency, image beans, and a timed
 * discount price.
 */
package com.soldelio.showcase.bean;

import java.util.List;

public class ProductRelatedProductBean {
	public int id;
	public String sku = "";
	public String name = "";
	public double price;
	public String currency = null; 
	
	public List<ProductImageBean> listSibs;
	
	public long discountStartDate;
	public double discountPrice;
	public long discountEndDate;
}

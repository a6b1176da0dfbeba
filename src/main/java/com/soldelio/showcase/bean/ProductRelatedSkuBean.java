/*
 * Pairs a product id with its related SKUs, which are kept as one unparsed string; the fixed
 * serialVersionUID pins the version of the serialized form.
 */
package com.soldelio.showcase.bean;

import java.io.Serializable;

public class ProductRelatedSkuBean extends BaseBean implements Serializable{

	private static final long serialVersionUID = -5036711529336767408L;

	private int productID;
	private String relatedSKUList;
	
	public int getProductID() {
		return productID;
	}
	public void setProductID(int productID) {
		this.productID = productID;
	}
	public String getRelatedSKUList() {
		return relatedSKUList;
	}
	public void setRelatedSKUList(String relatedSKUList) {
		this.relatedSKUList = relatedSKUList;
	}
	
	
	
}

/*
 * Holds one price record for a product: a base price and currency, a discount with its price,
 * percentage, identifier, start/end times and publish flag, a tier time window with a tier
 * quantity-price string and publish flag, and four string id lists for vendor groups, vendor
 * states, vendors and customers. Getters and setters store and return fields unchanged, and the
 * copy constructor builds a separate instance from another one. The explicit serialVersionUID
 * keeps Java serialization from deriving a version number from the class's current shape.
 */
package com.soldelio.showcase.bean;

import java.io.Serializable;

public class ProductPriceBean extends BaseBean implements Serializable{

	private static final long serialVersionUID = -3799283970595040854L;

	/**
	 * Identifies this price record, while productID links it to the product it prices; both stay 0
	 * until set.
	 */
	private int priceID;		
	private int productID;	
	/**
	 * The four id lists are kept as single strings exactly as given; nothing in this class parses
	 * or splits them.
	 */
	private String vendorGroupIdList;
	private String vendorStateIdList;
	private String vendorIdList;	
	private String customerIdList;	
	/**
	 * discountPrice is held separately and is never derived here from price and
	 * discountPercentage.
	 */
	private double price;	
	private String currency;	
	private double discountPrice;	
	private String discountIdentifier;	
	/**
	 * Discount and tier start/end dates are held as long values; nothing here checks that
	 * start comes before end.
	 */
	private long discountStartDate;
	private long discountEndDate;
	/**
	 * Publish flags are plain ints; no range of allowed values is enforced here.
	 */
	private int discountPublish;
	private long tierStartDate;
	private long tierEndDate;	
	/**
	 * Tier quantity prices are held as one unparsed string.
	 */
	private String tierQuantityPrice;	
	private int tierPublish;	
	private double discountPercentage;
	
	public ProductPriceBean() {
		super();
	}
	
	/**
	 * Copies each of this class's fields from sppb; super() runs the plain base constructor, so no
	 * base state is copied. Primitives are copied by value and Strings are immutable, so a later
	 * setter call on either instance never changes the other. A null argument is accepted and
	 * gives the same defaults as the no-argument constructor: zeros and null strings.
	 */
	public ProductPriceBean(ProductPriceBean sppb){
		super();
		if(sppb!=null){
			this.priceID = sppb.priceID;		
			this.productID = sppb.productID;	
			this.vendorGroupIdList = sppb.vendorGroupIdList;
			this.vendorStateIdList = sppb.vendorStateIdList;
			this.vendorIdList = sppb.vendorIdList;	
			this.customerIdList = sppb.customerIdList;	
			this.price = sppb.price;	
			this.currency = sppb.currency;	
			this.discountPrice = sppb.discountPrice;	
			this.discountIdentifier = sppb.discountIdentifier;	
			this.discountStartDate = sppb.discountStartDate;	
			this.discountEndDate = sppb.discountEndDate;	
			this.discountPublish = sppb.discountPublish;	
			this.tierStartDate = sppb.tierStartDate;	
			this.tierEndDate = sppb.tierEndDate;	
			this.tierQuantityPrice = sppb.tierQuantityPrice;	
			this.tierPublish = sppb.tierPublish;			
			this.discountPercentage = sppb.discountPercentage;			
		}
	}

	public long getDiscountStartDate() {
		return discountStartDate;
	}

	public void setDiscountStartDate(long discountStartDate) {
		this.discountStartDate = discountStartDate;
	}

	public long getDiscountEndDate() {
		return discountEndDate;
	}

	public void setDiscountEndDate(long discountEndDate) {
		this.discountEndDate = discountEndDate;
	}

	public long getTierStartDate() {
		return tierStartDate;
	}

	public void setTierStartDate(long tierStartDate) {
		this.tierStartDate = tierStartDate;
	}

	public long getTierEndDate() {
		return tierEndDate;
	}

	public void setTierEndDate(long tierEndDate) {
		this.tierEndDate = tierEndDate;
	}

	public int getPriceID() {
		return priceID;
	}

	public void setPriceID(int priceID) {
		this.priceID = priceID;
	}

	public int getProductID() {
		return productID;
	}

	public void setProductID(int productID) {
		this.productID = productID;
	}

	public String getVendorGroupIdList() {
		return vendorGroupIdList;
	}

	public void setVendorGroupIdList(String vendorGroupIdList) {
		this.vendorGroupIdList = vendorGroupIdList;
	}

	public String getVendorStateIdList() {
		return vendorStateIdList;
	}

	public void setVendorStateIdList(String vendorStateIdList) {
		this.vendorStateIdList = vendorStateIdList;
	}

	public String getVendorIdList() {
		return vendorIdList;
	}

	public void setVendorIdList(String vendorIdList) {
		this.vendorIdList = vendorIdList;
	}

	public String getCustomerIdList() {
		return customerIdList;
	}

	public void setCustomerIdList(String customerIdList) {
		this.customerIdList = customerIdList;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public double getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(double discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getDiscountIdentifier() {
		return discountIdentifier;
	}

	public void setDiscountIdentifier(String discountIdentifier) {
		this.discountIdentifier = discountIdentifier;
	}

	public int getDiscountPublish() {
		return discountPublish;
	}

	public void setDiscountPublish(int discountPublish) {
		this.discountPublish = discountPublish;
	}

	public String getTierQuantityPrice() {
		return tierQuantityPrice;
	}

	public void setTierQuantityPrice(String tierQuantityPrice) {
		this.tierQuantityPrice = tierQuantityPrice;
	}

	public int getTierPublish() {
		return tierPublish;
	}

	public void setTierPublish(int tierPublish) {
		this.tierPublish = tierPublish;
	}

	public double getDiscountPercentage() {
		return discountPercentage;
	}

	/**
	 * Stored as given with no range check, and nothing recomputes discountPrice from it.
	 */
	public void setDiscountPercentage(double discountPercentage) {
		this.discountPercentage = discountPercentage;
	}
	
	
	
}

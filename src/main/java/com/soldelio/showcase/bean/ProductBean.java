/*
 * Product record with catalog fields behind getters and setters, plus public fields for price,
 * related SKU, images, related files, attributes, tags and order data such as quantity. The copy
 * constructor gives a second bean with its own price object that shares every other reference with
 * the source. compareTo sorts products by sortPrice.
 */
package com.soldelio.showcase.bean;

import java.io.Serializable;
import java.util.List;

public class ProductBean extends BaseBean implements Serializable, Comparable<ProductBean> {

    /**
     * Fixed serial id keeps serialized products compatible while the fields do not change.
     */
    private static final long serialVersionUID = -7308101799056067407L;

    private int productBuy;

    private String productDesc;

    private int productID;

    private String productName;

    private int productOrdering;

    private String productSKU;

    private int productSale;

    private String productShortDesc;

    private int productStock;

    private int publish;

    private String productTag;

    /**
     * Null for a bean made with the no-argument constructor; the copy constructor always sets it
     * to a new object.
     */
    public ProductPriceBean sppb;

    public ProductRelatedSkuBean sprb;

    public List<ProductImageBean> listSibs;

    public List<ProductRelatedFileBean> listSprlbs;

    public List<ProductAttrBean> listPA;

    public boolean priceShow = true;

    public boolean discountActive = false;

    public double sortPrice = 0;

    public double initPrice = 0;

    /**
     * Defaults to a dollar sign until it is set.
     */
    public String currencySymbol = "$";

    public String[] orderAttributeArr;

    public String orderCompareKey;

    /**
     * Starts at zero; OrderInfoBean.setGlobalData adds it to the per-product totals.
     */
    public Long quantity = 0l;

    public List<String> listTags;

    /**
     * Leaves object fields null, except those with initializers here, such as currencySymbol and
     * quantity.
     */
    public ProductBean() {
    }

    /**
     * source must be non-null, since its fields are read directly; every field is copied.
     */
    public ProductBean(ProductBean source) {
        this.productBuy = source.productBuy;
        this.productDesc = source.productDesc;
        this.productID = source.productID;
        this.productName = source.productName;
        this.productOrdering = source.productOrdering;
        this.productSKU = source.productSKU;
        this.productSale = source.productSale;
        this.productShortDesc = source.productShortDesc;
        this.productStock = source.productStock;
        this.publish = source.publish;
        this.productTag = source.productTag;

        // These lists, the related SKU and the attribute array are the same instances as in
        // source, so changes made through one bean show in the other.
        this.listSibs = source.listSibs;
        // Built through ProductPriceBean's copy constructor, so the copy does not hold the
        // source's price object.
        this.sppb = new ProductPriceBean(source.sppb);
        this.sprb = source.sprb;
        this.listSprlbs = source.listSprlbs;
        this.listPA = source.listPA;
        this.priceShow = source.priceShow;
        this.discountActive = source.discountActive;
        this.sortPrice = source.sortPrice;
        this.initPrice = source.initPrice;
        this.currencySymbol = source.currencySymbol;
        this.listTags = source.listTags;
        this.orderCompareKey = source.orderCompareKey;
        this.orderAttributeArr = source.orderAttributeArr;
        this.quantity = source.quantity;
    }

    public int getProductBuy() {
        return productBuy;
    }

    public void setProductBuy(int productBuy) {
        this.productBuy = productBuy;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getProductID() {
        return productID;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getProductOrdering() {
        return productOrdering;
    }

    public void setProductOrdering(int productOrdering) {
        this.productOrdering = productOrdering;
    }

    public String getProductSKU() {
        return productSKU;
    }

    public void setProductSKU(String productSKU) {
        this.productSKU = productSKU;
    }

    public int getProductSale() {
        return productSale;
    }

    public void setProductSale(int productSale) {
        this.productSale = productSale;
    }

    public String getProductShortDesc() {
        return productShortDesc;
    }

    public void setProductShortDesc(String productShortDesc) {
        this.productShortDesc = productShortDesc;
    }

    public int getProductStock() {
        return productStock;
    }

    public void setProductStock(int productStock) {
        this.productStock = productStock;
    }

    public int getPublish() {
        return publish;
    }

    public void setPublish(int publish) {
        this.publish = publish;
    }

    public String getProductTag() {
        return productTag;
    }

    public void setProductTag(String productTag) {
        this.productTag = productTag;
    }

    /**
     * Orders by sortPrice.
     */
    @Override
    public int compareTo(ProductBean another) {
        // Sorts ascending by sortPrice; for example, 3.5 against 10.0 gives a negative result.
        // Equal prices give 0, so products with the same price count as equal when sorted or
        // stored in a sorted set.
        return Double.compare(this.sortPrice, another.sortPrice);
    }

}

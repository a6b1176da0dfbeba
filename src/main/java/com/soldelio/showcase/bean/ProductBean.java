package com.soldelio.showcase.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable product with price, images and order data; its natural order is by sortPrice.
 */
public class ProductBean extends BaseBean implements Serializable, Comparable<ProductBean> {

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
     * The field names sppb, sprb, listSibs, listSprlbs and listPA are used as given.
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

    public String currencySymbol = "$";

    public String[] orderAttributeArr;

    public String orderCompareKey;

    /**
     * A boxed Long that starts at zero; setGlobalData unboxes it, so null would throw there.
     */
    public Long quantity = 0l;

    public List<String> listTags;

    public ProductBean() {
    }

    /**
     * Makes a copy that is shallow except for sppb, which gets its own copy; lists and arrays stay
     * shared with the source.
     */
    public ProductBean(ProductBean zProductBean) {
        this.productBuy = zProductBean.productBuy;
        this.productDesc = zProductBean.productDesc;
        this.productID = zProductBean.productID;
        this.productName = zProductBean.productName;
        this.productOrdering = zProductBean.productOrdering;
        this.productSKU = zProductBean.productSKU;
        this.productSale = zProductBean.productSale;
        this.productShortDesc = zProductBean.productShortDesc;
        this.productStock = zProductBean.productStock;
        this.publish = zProductBean.publish;
        this.productTag = zProductBean.productTag;

        this.listSibs = zProductBean.listSibs;
        // When the source sppb is null, the result depends on ProductPriceBean's copy constructor.
        this.sppb = new ProductPriceBean(zProductBean.sppb);
        this.sprb = zProductBean.sprb;
        this.listSprlbs = zProductBean.listSprlbs;
        this.listPA = zProductBean.listPA;
        this.priceShow = zProductBean.priceShow;
        this.discountActive = zProductBean.discountActive;
        this.sortPrice = zProductBean.sortPrice;
        this.initPrice = zProductBean.initPrice;
        this.currencySymbol = zProductBean.currencySymbol;
        this.listTags = zProductBean.listTags;
        this.orderCompareKey = zProductBean.orderCompareKey;
        this.orderAttributeArr = zProductBean.orderAttributeArr;
        this.quantity = zProductBean.quantity;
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
        return Double.compare(this.sortPrice, another.sortPrice);
    }

}

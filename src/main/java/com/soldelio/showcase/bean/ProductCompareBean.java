package com.soldelio.showcase.bean;

/**
 * Holds a product's id, SKU and name as public fields, with no logic.
 */
public class ProductCompareBean {

    public int productId;

    public String productSku;

    public String productName;
}

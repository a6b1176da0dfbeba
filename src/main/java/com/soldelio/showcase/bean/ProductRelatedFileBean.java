/*
 * Links one product, by id and SKU, to one sales library file id; ShowcaseDB stores it with
 * saveProductRelatedFile, groups it by product in getMapProductRelatedFile, and getListLibFiles
 * turns a product's links into the published files.
 */
package com.soldelio.showcase.bean;

import java.io.Serializable;

/**
 * Serializable link between one product and one sales library file.
 */
public class ProductRelatedFileBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = 631200871636111610L;

    private int productId;

    private String productSku;

    private int fileId;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductSku() {
        return productSku;
    }

    public void setProductSku(String productSku) {
        this.productSku = productSku;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

}

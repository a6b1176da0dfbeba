/*
 * Pairs a product id with a tag id; ShowcaseDB.getMapProductRelatedTags fills tagName from a join
 * with the tag table, while saveProductRelatedTag writes only the two ids.
 */
package com.soldelio.showcase.bean;

import java.io.Serializable;

/**
 * Serializable link between one product and one tag, with the tag's name.
 */
public class ProductRelatedTagBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = 6488255561890694923L;

    private int tagId;

    private int productId;

    private String tagName;

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

}

/*
 * Links one product to one category; ShowcaseDB.saveProductCategoryXref replaces each listed
 * product's whole set of links, and getListCatalogProductIds reads the links to find a category's
 * products.
 */
package com.soldelio.showcase.bean;

import java.io.Serializable;

/**
 * Serializable link between one product and one category.
 */
public class ProductCategoryXrefBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = -2391255910322615627L;

    private int productID;

    private int categoryId;

    public int getProductID() {
        return productID;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

}

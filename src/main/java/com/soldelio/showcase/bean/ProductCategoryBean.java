/*
 * Carries one catalogue category row: ShowcaseDB.saveCategory writes all seven fields, while
 * ShowcaseDB's category readers build ProductMenuBean values rather than instances of this class.
 */
package com.soldelio.showcase.bean;

import java.io.Serializable;

/**
 * Serializable product category row; ids and flags are plain ints, zero until set.
 */
public class ProductCategoryBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = 3889521338961411446L;

    private int categoryID;

    private String categoryName;

    private String categoryCode;

    private String categoryType;

    /**
     * getMapCatalogMenus lists only rows where this is 1.
     */
    private int categoryPublish;

    /**
     * The first sort key of the category menus, ahead of categoryID, so equal orderings fall back
     * to id order.
     */
    private int categoryOrdering;

    /**
     * getMapCatalogMenus groups categories under this id, with 0 as the top level.
     */
    private int categoryParentID;

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public int getCategoryPublish() {
        return categoryPublish;
    }

    public void setCategoryPublish(int categoryPublish) {
        this.categoryPublish = categoryPublish;
    }

    public int getCategoryOrdering() {
        return categoryOrdering;
    }

    public void setCategoryOrdering(int categoryOrdering) {
        this.categoryOrdering = categoryOrdering;
    }

    public int getCategoryParentID() {
        return categoryParentID;
    }

    public void setCategoryParentID(int categoryParentID) {
        this.categoryParentID = categoryParentID;
    }

}

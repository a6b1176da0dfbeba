/*
 * One tag row; ShowcaseDB.saveProductTag stores id as tag_id, and getListCatalogTags reads the
 * rows into menu beans instead.
 */
package com.soldelio.showcase.bean;

import java.io.Serializable;

/**
 * Serializable product tag row.
 */
public class ProductTagBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = -1730142987879398416L;

    private int id;

    private String tagName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

}

/*
 * Describes one product attribute field; ShowcaseDB.saveProductAttrFields writes it through the
 * ProductAttrFieldTable column names and getMapProductAttrFields reads it back keyed by
 * attributeFieldsId.
 */
package com.soldelio.showcase.bean;

import java.io.Serializable;

/**
 * Serializable definition of one product attribute field; flags are plain ints, zero until set.
 */
public class ProductAttrFieldBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = 9077926645179537627L;

    /**
     * The key of getMapProductAttrFields and the value ProductAttrBean.attributeFieldsId points
     * at; a second row with the same id replaces the first in that map.
     */
    private int attributeFieldsId;

    private String attributeName;

    private String description;

    /**
     * The choices as one comma-separated String; this class does not split it.
     */
    private String attributeValue;

    /**
     * display and published are stored and read back as given; ShowcaseDB does not filter fields
     * by either.
     */
    private int display;

    private int published;

    public int getAttributeFieldsId() {
        return attributeFieldsId;
    }

    public void setAttributeFieldsId(int attributeFieldsId) {
        this.attributeFieldsId = attributeFieldsId;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public int getPublished() {
        return published;
    }

    public void setPublished(int published) {
        this.published = published;
    }

}

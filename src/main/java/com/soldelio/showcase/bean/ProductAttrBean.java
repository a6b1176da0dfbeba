/*
 * Holds one attribute of one product: ShowcaseDB.saveProductAttribute writes the attribute id,
 * product id, field id, value and default, and getMapProductAttribute reads them back grouped by
 * product. attributeFieldsId is the key into getMapProductAttrFields, which gives the field's name
 * and choices.
 */
package com.soldelio.showcase.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable attribute of one product; attributeName, selectionList and selectedValue are filled
 * in at run time.
 */
public class ProductAttrBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = 3017375220482498139L;

    /**
     * saveProductAttribute replaces a product's whole attribute set, keyed on this value, so all
     * attributes of a product must be in the same list or the ones left out are deleted.
     */
    private int productID;

    private int attributeId;

    private int attributeFieldsId;

    private String attributeValue;

    private String defaultValue;

    private String attributeName;

    /**
     * The values to choose from; null until set.
     */
    private List<String> selectionList;

    /**
     * Not written by saveProductAttribute, so a choice held here is lost when the bean is saved
     * and read back.
     */
    private String selectedValue;

    public int getProductID() {
        return productID;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }

    public int getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(int attributeId) {
        this.attributeId = attributeId;
    }

    public int getAttributeFieldsId() {
        return attributeFieldsId;
    }

    public void setAttributeFieldsId(int attributeFieldsId) {
        this.attributeFieldsId = attributeFieldsId;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public List<String> getSelectionList() {
        return selectionList;
    }

    public void setSelectionList(List<String> selectionList) {
        this.selectionList = selectionList;
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

}

/*
 * Holds the definition of one customer attribute field as private fields, with plain getters and
 * setters that do no checking or conversion.
 */
package com.soldelio.showcase.bean;

import java.io.Serializable;

/**
 * Serializable definition of one customer attribute field; flags are plain ints, zero until set.
 */
public class CustomerAttrFieldBean extends BaseBean implements Serializable {

    /**
     * Instances serialized under another value of this field cannot be read back.
     */
    private static final long serialVersionUID = 3283504794315334565L;

    /**
     * Identifies the field definition; nothing here keeps it unique.
     */
    private int attributeFieldsId;

    /**
     * attributeName and description are separate Strings, either of which may be null.
     */
    private String attributeName;

    private String description;

    /**
     * A free String; no set of data types is checked here.
     */
    private String dataType;

    /**
     * Kept as one unparsed String; this class does not split it.
     */
    private String selectionList;

    /**
     * display and published are int flags rather than booleans, so any int is accepted.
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

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getSelectionList() {
        return selectionList;
    }

    public void setSelectionList(String selectionList) {
        this.selectionList = selectionList;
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

/*
 * Serializable holder for one attribute value of a customer: the customer, attribute and
 * attribute-field ids plus the value text, each behind a plain getter and setter that does no
 * checks.
 */
package com.soldelio.showcase.bean;

import java.io.Serializable;

public class CustomerAttrBean extends BaseBean implements Serializable {

    /**
     * Fixed so that serialized copies stay readable across builds as long as the fields are
     * unchanged.
     */
    private static final long serialVersionUID = -6682055798633858081L;

    private int customerId;

    private int attributeId;

    private int attributeFieldsId;

    /**
     * The only object field, so it is null until set, while the int ids default to zero.
     */
    private String attributeValue;

    private int attributeOldId;

    public int getAttributeOldId() {
        return attributeOldId;
    }

    public void setAttributeOldId(int attributeOldId) {
        this.attributeOldId = attributeOldId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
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

}

/*
 * Holds one customer address as private fields, each with a plain getter and setter that neither
 * checks nor converts values.
 */
package com.soldelio.showcase.bean;

import java.io.Serializable;

/**
 * Serializable address of one customer; ids and the default flag are plain ints, zero until set.
 */
public class CustomerAddressBean extends BaseBean implements Serializable {

    /**
     * Changing this value stops instances serialized with the old value from being read back.
     */
    private static final long serialVersionUID = -8907186339906318643L;

    private int indexId;

    /**
     * Kept separately from indexId so a record can carry two ids; nothing here relates the two.
     */
    private int indexOldId;

    /**
     * The id of the customer the address belongs to; nothing here checks that it exists.
     */
    private int customerId;

    /**
     * Street, city, state and zip are separate Strings, each null until set.
     */
    private String customerAddress;

    private String customerCity;

    private String customerState;

    /**
     * Kept as a String, so a zip code keeps any leading zeros.
     */
    private String customerZipCode;

    /**
     * An int rather than a boolean. Nothing here keeps only one address of a customer marked as
     * default.
     */
    private int isDefault;

    public int getIndexId() {
        return indexId;
    }

    public void setIndexId(int indexId) {
        this.indexId = indexId;
    }

    public int getIndexOldId() {
        return indexOldId;
    }

    public void setIndexOldId(int indexOldId) {
        this.indexOldId = indexOldId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public String getCustomerCity() {
        return customerCity;
    }

    public void setCustomerCity(String customerCity) {
        this.customerCity = customerCity;
    }

    public String getCustomerState() {
        return customerState;
    }

    public void setCustomerState(String customerState) {
        this.customerState = customerState;
    }

    public String getCustomerZipCode() {
        return customerZipCode;
    }

    public void setCustomerZipCode(String customerZipCode) {
        this.customerZipCode = customerZipCode;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

}

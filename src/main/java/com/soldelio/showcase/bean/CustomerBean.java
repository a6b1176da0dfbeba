/*
 * Serializable customer record with int ids, a name, an address, a string info id and int flags
 * for publishing, ordering, discount and hiding. All of them are stored and returned by getters
 * and setters without validation or conversion.
 */
package com.soldelio.showcase.bean;

import java.io.Serializable;

public class CustomerBean extends BaseBean implements Serializable {

    /**
     * Fixed serial id keeps serialized forms compatible while the set of fields stays the same.
     */
    private static final long serialVersionUID = -8132939994224522906L;

    private int customerId;

    /**
     * Held as a String, unlike the int customerId, so the two ids are not interchangeable without
     * parsing.
     */
    private String customerInfoId;

    private String customerName;

    private int customerPublish;

    private int customerOrdering;

    /**
     * Stored as a whole number; nothing here limits its range or turns it into a rate.
     */
    private int customerDiscount;
    
    /**
     * An int rather than a boolean, so callers compare it against numbers; it starts at zero.
     */
    private int hidden;

    /**
     * An int flag that defaults to zero.
     */
    private int isHader;

    private int customerOldId;

    /**
     * Object fields such as this one start null, so readers must allow for a missing value.
     */
    private String customerAddress;

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public int getCustomerOldId() {
        return customerOldId;
    }

    public void setCustomerOldId(int customerOldId) {
        this.customerOldId = customerOldId;
    }

    public int getIsHader() {
        return isHader;
    }

    public void setIsHader(int isHader) {
        this.isHader = isHader;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getCustomerInfoId() {
        return customerInfoId;
    }

    public void setCustomerInfoId(String customerInfoId) {
        this.customerInfoId = customerInfoId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public int getCustomerPublish() {
        return customerPublish;
    }

    public void setCustomerPublish(int customerPublish) {
        this.customerPublish = customerPublish;
    }

    public int getCustomerOrdering() {
        return customerOrdering;
    }

    public void setCustomerOrdering(int customerOrdering) {
        this.customerOrdering = customerOrdering;
    }

    public int getCustomerDiscount() {
        return customerDiscount;
    }

    public void setCustomerDiscount(int customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

}

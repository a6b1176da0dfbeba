package com.soldelio.showcase.bean;

import java.io.Serializable;

/**
 * Position of one matching customer in the grouped customer list.
 */
public class CustomerSearchBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = -8302193421795284035L;

    /**
     * These are positions, not ids, so they no longer fit once the list is regrouped.
     */
    private int groupPosition;

    private int childPosition;

    /**
     * The setter is named setCustomerid, with a lower-case i.
     */
    private int customerid;

    private String customerName;

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public void setChildPosition(int childPosition) {
        this.childPosition = childPosition;
    }

    public void setCustomerid(int customerid) {
        this.customerid = customerid;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

}

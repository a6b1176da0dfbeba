/*
 * Plain data for one line of an order, with public fields and no logic; ids and amounts are ints
 * and doubles, while dates and status are strings.
 */
package com.soldelio.showcase.bean;

public class OrderItemBean {

    public int orderId;

    public int orderItemId;

    public int productId;

    public String orderItemName;

    public String orderItemSku;

    public String orderItemCurrency;

    public String productAttribute;

    /**
     * Boxed, so it starts null, unlike the numeric fields.
     */
    public Long productQuantity;

    public double productItemPrice;

    public double productFinalPrice;

    public double discountRate;

    public double orderItemSubtotal;

    public String orderStatus;

    public String cDate;

    public String mDate;

    public String customerInfoId;

    public int vendorId;

}

/*
 * Carries one order's header between the screens and ShowcaseDB: saveOrderInfo writes every field
 * to one showcase_order row, and ShowcaseDB's private orders reader builds a new instance from
 * each row. Fields are plain values with accessors and no checks, so totals, tax and discounts are
 * stored as given and nothing here derives one from another. The copy constructor makes an
 * independent duplicate. updateOrderAndOrderItem changes the stored id and uploaded flag in the
 * database, not in any instance already loaded.
 */
package com.soldelio.showcase.bean;

import java.io.Serializable;

/**
 * Serializable order header: customer, totals, dates and upload state of one order.
 */
public class OrderBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = -1566622676683807415L;

    /**
     * Local orders use negative ids, so they never collide with the server's.
     */
    private int orderId;

    /**
     * ShowcaseDB.updateOrderAndOrderItem finds the order by this number to apply a submit result,
     * taking the first row that matches, and getAllOrderList searches it with LIKE.
     */
    private String orderNumber;

    /**
     * When the server answers a customer upload, saveCustomerInfoFromServer moves stored orders
     * from the customer's old id to the new one; an instance already in memory keeps the old id
     * until it is read again.
     */
    private int customerId;

    private String customerInfoId;

    private int vendorId;

    /**
     * orderTotal, orderSubTotal, couponDiscount and orderDiscount are doubles while orderTax and
     * the two shipping values are floats; ShowcaseDB reads all of them as doubles and casts those
     * three back to float, so they keep only float precision.
     */
    private double orderTotal;

    private double orderSubTotal;

    private float orderTax;

    private String orderTaxDetail;

    /**
     * orderShopping and orderShoppingTax are uploaded as order_shipping and order_shipping_tax.
     */
    private float orderShopping;

    private float orderShoppingTax;

    private double couponDiscount;

    private String couponCode;

    private double orderDiscount;

    private String orderCurrency;

    private String orderStatus;

    /**
     * cDate and mDate hold millisecond timestamps as Strings; their accessors are getcDate,
     * setcDate, getmDate and setmDate.
     */
    private String cDate;

    private String mDate;

    private String shipMethod;

    /**
     * Searched by getAllOrderList's filter, together with orderNumber and customerName.
     */
    private String customerNote;

    private String ipAddress;

    /**
     * An int flag rather than a boolean: 0 until the order is submitted, then 1.
     */
    private int uploaded;

    /**
     * Saved in the order's own row, so it stays as saved if the customer is renamed later:
     * updateCustomerInfoByID changes only showcase_customer.
     */
    private String customerName;

    /**
     * Written to and read from the discount_rats column as a double, with no range check.
     */
    private double discountRat;

    private String signature;

    /**
     * address, city, state, zipCode, phone and bankAccount are written into the order's own row by
     * saveOrderInfo, so later edits to the customer's addresses or attributes do not change a
     * saved order.
     */
    private String address;

    private String city;

    private String state;

    private String zipCode;

    private String phone;

    private String bankAccount;

    /**
     * Leaves every field at its default: ids, amounts and uploaded are 0 and Strings are null.
     */
    public OrderBean() {
    }

    /**
     * Copies every field of the given order, so later changes to one do not show in the other.
     */
    public OrderBean(OrderBean order) {
        // Reads the source's fields directly, so a null order throws NullPointerException here; a
        // field added to the class must also be copied below, or duplicates come out with that
        // field at its default.
        orderId = order.orderId;
        orderNumber = order.orderNumber;
        customerId = order.customerId;
        customerInfoId = order.customerInfoId;
        vendorId = order.vendorId;
        orderTotal = order.orderTotal;
        orderSubTotal = order.orderSubTotal;
        orderTax = order.orderTax;
        orderTaxDetail = order.orderTaxDetail;
        orderShopping = order.orderShopping;
        orderShoppingTax = order.orderShoppingTax;
        couponDiscount = order.couponDiscount;
        couponCode = order.couponCode;
        orderDiscount = order.orderDiscount;
        orderCurrency = order.orderCurrency;
        orderStatus = order.orderStatus;
        cDate = order.cDate;
        mDate = order.mDate;
        shipMethod = order.shipMethod;
        customerNote = order.customerNote;
        ipAddress = order.ipAddress;
        uploaded = order.uploaded;
        customerName = order.customerName;
        discountRat = order.discountRat;
        signature = order.signature;
        address = order.address;
        city = order.city;
        state = order.state;
        zipCode = order.zipCode;
        phone = order.phone;
        bankAccount = order.bankAccount;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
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

    public int getVendorId() {
        return vendorId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public double getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(double orderTotal) {
        this.orderTotal = orderTotal;
    }

    public double getOrderSubTotal() {
        return orderSubTotal;
    }

    public void setOrderSubTotal(double orderSubTotal) {
        this.orderSubTotal = orderSubTotal;
    }

    public float getOrderTax() {
        return orderTax;
    }

    public void setOrderTax(float orderTax) {
        this.orderTax = orderTax;
    }

    public String getOrderTaxDetail() {
        return orderTaxDetail;
    }

    public void setOrderTaxDetail(String orderTaxDetail) {
        this.orderTaxDetail = orderTaxDetail;
    }

    public float getOrderShopping() {
        return orderShopping;
    }

    public void setOrderShopping(float orderShopping) {
        this.orderShopping = orderShopping;
    }

    public float getOrderShoppingTax() {
        return orderShoppingTax;
    }

    public void setOrderShoppingTax(float orderShoppingTax) {
        this.orderShoppingTax = orderShoppingTax;
    }

    public double getCouponDiscount() {
        return couponDiscount;
    }

    public void setCouponDiscount(double couponDiscount) {
        this.couponDiscount = couponDiscount;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public double getOrderDiscount() {
        return orderDiscount;
    }

    public void setOrderDiscount(double orderDiscount) {
        this.orderDiscount = orderDiscount;
    }

    public String getOrderCurrency() {
        return orderCurrency;
    }

    public void setOrderCurrency(String orderCurrency) {
        this.orderCurrency = orderCurrency;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getcDate() {
        return cDate;
    }

    public void setcDate(String cDate) {
        this.cDate = cDate;
    }

    public String getmDate() {
        return mDate;
    }

    public void setmDate(String mDate) {
        this.mDate = mDate;
    }

    public String getShipMethod() {
        return shipMethod;
    }

    public void setShipMethod(String shipMethod) {
        this.shipMethod = shipMethod;
    }

    public String getCustomerNote() {
        return customerNote;
    }

    public void setCustomerNote(String customerNote) {
        this.customerNote = customerNote;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getUploaded() {
        return uploaded;
    }

    public void setUploaded(int uploaded) {
        this.uploaded = uploaded;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public double getDiscountRat() {
        return discountRat;
    }

    public void setDiscountRat(double discountRat) {
        this.discountRat = discountRat;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

}

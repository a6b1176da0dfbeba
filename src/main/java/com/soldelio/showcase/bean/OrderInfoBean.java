/*
 * Order state for one order screen, built either from static globals or from a stored OrderBean
 * and its items. setGlobalData copies products, quantities, time, currency and the order into
 * shared static fields. The no-argument constructor then reads those fields, so it must run after
 * setGlobalData to pick them up, and clearGlobalData resets them. The second constructor ignores
 * the globals and fills customer, time, id, number, status and currency from the given order.
 */
package com.soldelio.showcase.bean;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.db.ShowcaseDB;
import com.soldelio.showcase.utils.CurrencyUtils;
import com.soldelio.showcase.utils.ScUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderInfoBean {

    public interface OrderStatus {

        int UN_SUBMITTED = 0;

        int SUBMITTED = 1;

        int SAVED = 11;

        int UN_SAVED = 22;

        int EDIT = 33;

    }

    public static boolean globalOrderInited = false;

    public static boolean globalNewOrderFirstCreate = false;

    /**
     * Static and shared by every instance; setGlobalData appends to it and clearGlobalData empties
     * it, so the list itself is never replaced.
     */
    public static List<ProductBean> globalListProducts = new ArrayList<ProductBean>();

    @SuppressLint("UseSparseArrays")
    public static Map<Integer, Long> globalMapProductQuntity = new HashMap<Integer, Long>();

    public static Long globalTime;

    public static String globalUnit;

    public static OrderBean globalOrder;

    /**
     * Stays at Integer.MIN_VALUE when the second constructor returns early on a null order.
     */
    public int customerId = Integer.MIN_VALUE;

    public String customerName = "";

    public String customerNote = "";

    public String customerAddress = "";

    public String customerCity = "";

    public String customerProvince = "";

    public String customerZipCode = "";

    public String customerPhone = "";

    public String customerActive = "";

    public String customerBankAccount = "";

    public String orderNumber = "";

    public String currencyUnit;

    public String currencySymbol;

    // one of the OrderStatus values
    public int status = OrderStatus.UN_SAVED;

    public List<ProductBean> fragListProducts = new ArrayList<ProductBean>();

    @SuppressLint("UseSparseArrays")
    public Map<String, OrderItemBean> mapOrderItems = new HashMap<String, OrderItemBean>();

    public double originalTotalAmount = 0;

    public double originaDisTotalAmount = 0;

    public double totalDiscountRats = 0;

    public double disTotalAmount = 0;

    public Long orderTime;

    public Integer orderId;

    public OrderBean order;

    public List<OrderItemBean> listOrderItems;

    public static void setGlobalData(OrderInfoBean oi) {

        // If either check fails, the method returns before any global is touched, and
        // globalOrderInited keeps its previous value.
        if (oi.fragListProducts == null || oi.fragListProducts.size() == 0) {
            return;
        }

        if (oi.order == null) {
            return;
        }

        globalOrderInited = true;

        // An empty or null cDate falls back to the current time in milliseconds; otherwise cDate
        // must parse as a long.
        if (TextUtils.isEmpty(oi.order.getcDate())) {
            globalTime = new Date().getTime();
        } else {
            globalTime = Long.valueOf(oi.order.getcDate());
        }

        globalUnit = oi.currencyUnit;

        globalListProducts.addAll(oi.fragListProducts);

        for (ProductBean spb : oi.fragListProducts) {
            // Quantities for the same id add up; for example, a stored 2 plus a product with
            // quantity 3 gives 5.
            Long quantity = globalMapProductQuntity.get(spb.getProductID());
            if (quantity != null) {
                quantity += spb.quantity;
            } else {
                quantity = spb.quantity;
            }
            globalMapProductQuntity.put(spb.getProductID(), quantity);
        }

        globalOrder = oi.order;
    }

    public static void clearGlobalData() {
        globalOrderInited = false;

        globalNewOrderFirstCreate = false;

        globalTime = null;

        globalUnit = null;

        globalListProducts.clear();

        globalMapProductQuntity.clear();

        globalOrder = null;
    }

    public OrderInfoBean() {
        // These values come from the globals, so they are null unless setGlobalData ran first.
        orderTime = globalTime;

        // Joins the account id and the order time with an underscore; for example, 12 and 1700
        // give "12_1700".
        orderNumber = new StringBuilder(String.valueOf(ShowcaseApp.LoginInfo.ACCOUNT_ID)).append("_").append(orderTime)
                .toString();

        currencyUnit = globalUnit;

        order = globalOrder;

        currencySymbol = CurrencyUtils.getCurrencySymbol(currencyUnit);

        totalDiscountRats = ScUtils.getDiscountByCopy(1, 1);

        // new orders get a negative local id below the smallest stored one
        if (globalOrder == null) {
            int minOrderId = ShowcaseDB.getMinOrderId();
            // For example, a smallest stored id of 5 becomes -5 and the new id is -6; -3 gives -4,
            // and 0 gives -1.
            if (minOrderId > 0) {
                minOrderId = -minOrderId;
            }
            orderId = minOrderId - 1;
        } else {
            orderId = globalOrder.getOrderId();
        }
    }

    /**
     * A null orderBean leaves every field at its default.
     */
    public OrderInfoBean(OrderBean orderBean, Map<String, OrderItemBean> orderItems) {

        if (orderBean == null) {
            return;
        }

        // Keeps a copy of the order, so later edits do not change orderBean.
        order = new OrderBean(orderBean);

        // The caller's map itself is stored, so later changes in either place show in both.
        mapOrderItems = orderItems;

        customerId = orderBean.getCustomerId();

        customerName = orderBean.getCustomerName();

        customerNote = orderBean.getCustomerNote();

        customerAddress = orderBean.getAddress();

        customerCity = orderBean.getCity();

        customerProvince = orderBean.getState();

        customerZipCode = orderBean.getZipCode();

        customerPhone = orderBean.getPhone();

        customerActive = "";

        customerBankAccount = orderBean.getBankAccount();

        // Long.valueOf throws NumberFormatException if cDate is not a decimal long; the order
        // number below uses the raw string.
        orderTime = Long.valueOf(orderBean.getcDate());

        orderId = orderBean.getOrderId();

        orderNumber = new StringBuilder(String.valueOf(ShowcaseApp.LoginInfo.ACCOUNT_ID)).append("_").append(orderBean.getcDate())
                .toString();

        // Takes the uploaded value directly as the status.
        status = orderBean.getUploaded();

        currencyUnit = orderBean.getOrderCurrency();

        currencySymbol = CurrencyUtils.getCurrencySymbol(currencyUnit);

    }

}

/*
 * Uploads stored orders and their line items to the sync server, then reports the outcome on the
 * thread that built the object. The caller constructs it with order ids, optionally registers a
 * SubmitOrderListener, then calls sendRequest. A background thread reads the orders from
 * ShowcaseDB, nests them into one JSON request, posts it through HttpsConn and parses the reply
 * into a SubmitResultBean. The Handler created at construction delivers that bean, so a listener
 * that is not set by the time the work ends gets no callback.
 */
package com.soldelio.showcase.engine.api;

import android.os.Handler;
import android.util.Log;

import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.OrderBean;
import com.soldelio.showcase.bean.OrderItemBean;
import com.soldelio.showcase.db.ShowcaseDB;
import com.soldelio.showcase.utils.CurrencyUtils;
import com.soldelio.showcase.utils.DateUtils;
import com.soldelio.showcase.utils.ScUtils;
import com.soldelio.showcase.utils.ServerUtils;
import com.soldelio.showcase.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitOrderApi {

    private SubmitOrderListener submitListener;
    /**
     * Created during construction, so it is bound to the constructing thread's Looper; the object
     * must be built on a thread that has one, usually the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Ids passed to ShowcaseDB.getOrderList to choose which orders go into one request.
     */
    private List<String> orderIdList;

    public SubmitOrderApi(List<String> orderIdList) {
        this.orderIdList = orderIdList;
    }

    /**
     * Returns at once; database reads, JSON building and network I/O all run on the new thread,
     * and each call starts a separate upload of the same ids.
     */
    public void sendRequest() {
        Thread thread = new Thread() {
            public void run() {
                requestAction();
            }
        };
        thread.start();
    }

    /**
     * Runs on the worker thread: builds the request from the database, posts it, parses the reply
     * and hands the result to the listener through handler.
     */
    private void requestAction() {
        JSONObject rootJsonObj = new JSONObject();
        JSONArray orderJosnArray = new JSONArray();
        List<OrderBean> orderList = ShowcaseDB.getOrderList(orderIdList);
        try {
            for (OrderBean order : orderList) {
                JSONObject orderJsonObj = new JSONObject();
                orderJsonObj.put("order_id", order.getOrderId());
                orderJsonObj.put("customer_id", order.getCustomerId());
                orderJsonObj.put("customer_info_id",
                        order.getCustomerInfoId());
                orderJsonObj.put("vendor_id", order.getVendorId());
                orderJsonObj.put("order_number", order.getOrderNumber());
                orderJsonObj.put("order_total", order.getOrderTotal());
                orderJsonObj.put("order_subtotal", order.getOrderSubTotal());
                orderJsonObj.put("order_tax", order.getOrderTax());
                orderJsonObj.put("order_tax_details",
                        order.getOrderTaxDetail());
                orderJsonObj.put("order_shipping", order.getOrderShopping());
                orderJsonObj.put("order_shipping_tax",
                        order.getOrderShoppingTax());
                orderJsonObj.put("coupon_discount", order.getCouponDiscount());
                orderJsonObj.put("coupon_code", order.getCouponCode());
                orderJsonObj.put("order_discount", order.getOrderDiscount());
                orderJsonObj.put("order_currency", order.getOrderCurrency());
                orderJsonObj.put("order_status", order.getOrderStatus());
                orderJsonObj.put("cdate",
                        DateUtils.getDateString(order.getcDate()));
                orderJsonObj.put("mdate",
                        DateUtils.getDateString(order.getmDate()));
                orderJsonObj.put("ship_method", order.getShipMethod());
                orderJsonObj.put("customer_note", order.getCustomerNote());
                orderJsonObj.put("ip_address", order.getIpAddress());
                orderJsonObj.put("uploaded", order.getUploaded());
                orderJsonObj.put("customer_name", order.getCustomerName());
                orderJsonObj.put("discount_rats",
                        ScUtils.getDiscountWhenSubmit(order.getDiscountRat()));
                orderJsonObj.put("signature", order.getSignature());
                orderJsonObj.put("address", order.getAddress());
                orderJsonObj.put("city", order.getCity());
                orderJsonObj.put("state", order.getState());
                orderJsonObj.put("zip_code", order.getZipCode());
                orderJsonObj.put("phone", order.getPhone());

                orderJsonObj.put("bankAccount", order.getBankAccount());

                // JSONObject.put replaces the vendor_id put above, so the login's vendor id is the
                // one sent for every order.
                orderJsonObj.put("vendor_id",
                        ShowcaseApp.LoginInfo.VENDER_ID);

                // Items are fetched with one database query per order and nested as
                // "order_item":{"order_items":[...]}.
                List<OrderItemBean> orderItemList = ShowcaseDB
                        .getOrderItemList(order.getOrderId());
                JSONArray orderItemJosnArray = new JSONArray();
                for (OrderItemBean orderItem : orderItemList) {
                    JSONObject orderItemJsonObj = new JSONObject();
                    orderItemJsonObj.put("order_item_id",
                            orderItem.orderItemId);
                    orderItemJsonObj.put("order_id", orderItem.orderId);
                    orderItemJsonObj.put("customer_info_id",
                            orderItem.customerInfoId);
                    orderItemJsonObj.put("vendor_id",
                            orderItem.vendorId);
                    orderItemJsonObj.put("product_id",
                            orderItem.productId);
                    orderItemJsonObj.put("order_item_sku",
                            orderItem.orderItemSku);
                    orderItemJsonObj.put("order_item_name",
                            orderItem.orderItemName);
                    orderItemJsonObj.put("product_quantity",
                            orderItem.productQuantity);
                    orderItemJsonObj.put("product_item_price",
                            orderItem.productItemPrice);
                    orderItemJsonObj.put("product_final_price",
                            orderItem.productFinalPrice);
                    orderItemJsonObj.put("order_item_currency",
                            orderItem.orderItemCurrency);
                    orderItemJsonObj.put("order_item_subtotal",
                            orderItem.orderItemSubtotal);
                    orderItemJsonObj.put("order_status",
                            orderItem.orderStatus);

                    orderItemJsonObj.put("cdate",
                            DateUtils
                                    .getDateString(orderItem.cDate));
                    orderItemJsonObj.put("mdate",
                            DateUtils
                                    .getDateString(orderItem.mDate));
                    orderItemJsonObj.put("product_attribute",
                            orderItem.productAttribute);
                    // When the stored rate is exactly 0.0, the rate sent is derived from
                    // CurrencyUtils.div of the final price by the item price, times 100; in both
                    // branches the value passes through ScUtils.getDiscountWhenSubmit.
                    if (orderItem.discountRate == 0.0) {
                        orderItemJsonObj.put("discount_rat", ScUtils
                                .getDiscountWhenSubmit(CurrencyUtils
                                        .div(orderItem
                                                        .productFinalPrice,
                                                orderItem
                                                        .productItemPrice)
                                        * 100));
                    } else {
                        orderItemJsonObj
                                .put("discount_rat", ScUtils
                                        .getDiscountWhenSubmit(orderItem
                                                .discountRate));
                    }
                    orderItemJosnArray.put(orderItemJsonObj);
                }

                JSONObject orderItems = new JSONObject();
                orderItems.put("order_items", orderItemJosnArray);
                orderJsonObj.put("order_item", orderItems);
                orderJosnArray.put(orderJsonObj);
            }

            // Final payload:
            // {"root":{"parameters":{"syncData":{"order":[...]},"clientId","accountId","methodName":"syncData","jsessionId"}}};
            // the session id is sent both here and in the Cookie header HttpsConn sets.
            JSONObject syncData = new JSONObject();
            syncData.put("order", orderJosnArray);

            JSONObject parameters = new JSONObject();
            parameters.put("syncData", syncData);
            parameters.put("clientId", ShowcaseApp.LoginInfo.COMPANY_ID);
            parameters.put("accountId", ShowcaseApp.LoginInfo.ACCOUNT_ID);
            parameters.put("methodName", "syncData");
            parameters.put("jsessionId", ShowcaseApp.LoginInfo.SESSION_ID);

            JSONObject json = new JSONObject();
            json.put("parameters", parameters);
            // root is put last, so if any earlier put throws, the catch leaves rootJsonObj empty
            // and the code below still posts "{}".
            rootJsonObj.put("root", json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String requestUrl = ServerUtils.RequestURL.SYNCCLIENT;
        String postData = rootJsonObj.toString();
        System.out.println("----------------submit order data-----------------------");

        // Final so the Runnable can read it. responseCode ends as 200 only after a full parse, as
        // 201 when there is no network, and stays 0 when the reply is empty or when the request or
        // the parse throws.
        final SubmitResultBean submitResultBean = new SubmitResultBean();

        if (ShowcaseApp.isNetworkAvailable()) {
            try {
                NetConnection connection = new HttpsConn();
                // syncRequestPostData returns null for a non-200 status and rethrows transport
                // errors; both end here with responseCode 0.
                String responseString = connection.syncRequestPostData(requestUrl, postData);

                Log.i("submittttted", responseString);

                // Example reply:
                // {"results":[{"status":"1","message":"ok"}],"content":{"orders":[{"generateId":57,"id":"A-1"}]}}
                // gives status 1, message "ok" and one ResultOrderBean with orderNewId 57 and
                // orderNumber "A-1".
                if (StringUtils.isNotEmpty(responseString)) {
                    JSONObject jsonObj = new JSONObject(responseString);
                    JSONObject contentObj = jsonObj.optJSONObject("content");
                    // The opt getters return null for a missing "results" or "content" key, and
                    // the next dereference throws into the catch below, leaving responseCode 0.
                    JSONArray resultArray = jsonObj.optJSONArray("results");
                    JSONObject result = resultArray.optJSONObject(0);
                    // status arrives as text and is parsed; a non-numeric value throws
                    // NumberFormatException into the catch.
                    submitResultBean.status = Integer.parseInt(result.optString("status"));
                    submitResultBean.message = result.optString("message");
                    JSONArray orderArray = contentObj.optJSONArray("orders");
                    List<ResultOrderBean> resultOrderList = new ArrayList<ResultOrderBean>();
                    for (int i = 0; i < orderArray.length(); i++) {
                        JSONObject obj = orderArray.getJSONObject(i);
                        ResultOrderBean bean = new ResultOrderBean();
                        bean.orderNewId = obj.optInt("generateId");
                        bean.orderNumber = obj.optString("id");
                        resultOrderList.add(bean);
                    }
                    submitResultBean.resultOrderList = resultOrderList;
                    // Set last, so a 200 means status, message and resultOrderList were all
                    // filled; after a failure the earlier fields may be partly set.
                    submitResultBean.responseCode = 200;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            submitResultBean.responseCode = 201;
        }


        // post the submit result back to the UI thread
        if (submitListener != null) {
            // Runs submitFinished on the Handler's thread, so the listener can update views; with
            // no listener the result is dropped.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    submitListener.submitFinished(submitResultBean);

                }
            });
        }
    }

    /**
     * Inner classes that are not static, so each instance keeps a reference to the SubmitOrderApi
     * that created it.
     */
    public class SubmitResultBean {
        public int status;
        public String message;
        public List<ResultOrderBean> resultOrderList;
        public int responseCode;    // 200 - success to get res data ; 201 - net error
    }

    public class ResultOrderBean {
        /**
         * orderNumber holds the reply's "id" string; orderNewId holds "generateId" and is 0 when
         * that key is missing, because optInt is used.
         */
        public String orderNumber;
        public int orderNewId;
    }

    public interface SubmitOrderListener {
        /**
         * Called at most once per sendRequest, on the Handler's thread, with the outcome in
         * resultBean.responseCode.
         */
        void submitFinished(SubmitResultBean resultBean);
    }

    /**
     * The field is read only when the worker finishes, so a listener registered after sendRequest
     * but before then is still called; passing null suppresses the callback.
     */
    public void setSubmitOrderListener(SubmitOrderListener l) {
        submitListener = l;
    }

}

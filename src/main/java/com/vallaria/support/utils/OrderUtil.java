/*
 * Keeps pending orders as one JSON object that maps each order number to its order data, stored
 * through SharedPreferencesUtil under the name "orders" used for both arguments. Each save reads
 * the stored text, adds or replaces a single entry and writes the whole object back. getOrders and
 * saveAll let PayUtil read the set and rewrite it after removing entries.
 */
package com.vallaria.support.utils;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderUtil {
    private static final String ORDERS = "orders";

    public static void save(Context context, String orderNum, String order) {
        // A read-modify-write cycle: if the stored text is not valid JSON, the JSONException is
        // caught and nothing is written, so the new order is dropped.
        String ordersObject = SharedPreferencesUtil.getSimpleString(context, ORDERS, ORDERS);
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(ordersObject)) {
                json = new JSONObject(ordersObject);
            }
            // An order number that is already stored has its data replaced; the string overload
            // stores the data as a JSON string.
            json.put(orderNum, order);
            LogUtil.i("保存订单 json.toString() =" + json.toString());
            SharedPreferencesUtil.saveSimpleInfo(context, ORDERS, ORDERS, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void save(Context context, String orderNum, JSONObject order) {
        String ordersObject = SharedPreferencesUtil.getSimpleString(context, ORDERS, ORDERS);
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(ordersObject)) {
                json = new JSONObject(ordersObject);
            }
            // This overload nests the order as a JSON object, and PayUtil.optString later reads it
            // back as its JSON text.
            json.put(orderNum, order);
            LogUtil.i("保存订单 json.toString() =" + json.toString());
            SharedPreferencesUtil.saveSimpleInfo(context, ORDERS, ORDERS, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the whole stored value with the given text, without checking it.
     */
    public static void saveAll(Context context, String orders) {
        SharedPreferencesUtil.saveSimpleInfo(context, ORDERS, ORDERS, orders);
    }

    public static String getOrders(Context context) {
        return SharedPreferencesUtil.getSimpleString(context, ORDERS, ORDERS);
    }
}

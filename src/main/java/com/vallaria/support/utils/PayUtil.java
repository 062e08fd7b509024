/*
 * Resends pending payment notifications and clears each one once the server accepts it.
 * compensation reads the stored orders from OrderUtil and calls requestSendCoin for every order
 * number. On success, that entry is removed from storage; on failure, it stays for the next
 * compensation run.
 */
package com.vallaria.support.utils;

import android.content.Context;
import android.text.TextUtils;

import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.network.PayRequestController;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtil {
    private static String TAG = "PayUtil";

    public static void compensation(final Context context, int payType) {
        String orders = OrderUtil.getOrders(context);
        LogUtil.i(TAG, "compensation orders: " + orders);
        if (TextUtils.isEmpty(orders)) {
            return;
        }
        try {
            // Stored text that is not valid JSON throws here, and the exception is caught, so no
            // order is resent.
            final JSONObject json = new JSONObject(orders);
            Iterator iterator = json.keys();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    String orderNum = (String) iterator.next();
                    // optString returns the stored string, or the JSON text of an order saved as
                    // an object.
                    String resData = json.optString(orderNum);
                    requestSendCoin(context, orderNum, resData, payType);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void requestSendCoin(final Context context, String orderNum, String resData, int payType) {
        PayRequestController.getInstance().notifyPayResult(context, resData, orderNum, payType, new OnRequestListener() {
            @Override
            public void onSuccess(Object object) {
                try {
                    // Storage is read again at callback time rather than reusing the earlier
                    // snapshot, so orders saved in the meantime are kept. If storage is empty by
                    // then, parsing "" throws a JSONException, which is caught.
                    String orders = OrderUtil.getOrders(context);
                    JSONObject json = new JSONObject(orders);
                    // Removes the entry whose key equals the string form of the object handed to
                    // onSuccess.
                    json.remove(String.valueOf(object));
                    OrderUtil.saveAll(context, json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String errcode) {

            }
        });
    }
}

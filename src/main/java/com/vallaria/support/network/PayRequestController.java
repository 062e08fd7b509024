/*
 * Sends two requests to a remote account service: one creates a recharge order and one reports the
 * payment result for an order. Both methods follow the same path. Each reads a stored token and
 * the device IP, builds a map of body fields and turns it into a request body with ParamBuildUtil.
 * It then sends the body with the token in the "td" header and parses the JSON reply in a
 * callback. A statusCode of 1 counts as success; any other value ends in onFail with the server's
 * msg, shown as a toast.
 */
package com.vallaria.support.network;

import android.content.Context;
import android.text.TextUtils;

import com.vallaria.support.bean.OrderResult;
import com.vallaria.support.listener.HttpRequestListener;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.utils.ParamBuildUtil;
import com.vallaria.support.utils.SharedPreferencesUtil;
import com.vallaria.support.utils.SystemUtils;
import com.vallaria.support.utils.ToastUtils;
import com.vallaria.support.utils.http.HttpRequestExector;
import com.vallaria.support.utils.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequestController {
    /**
     * The one shared instance, created lazily by getInstance; the class keeps no other state, so
     * callers can share it.
     */
    private static PayRequestController instance;

    private PayRequestController() {}

    public static PayRequestController getInstance() {
        // The outer null check skips the lock once the instance exists; the inner check under the
        // class lock stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (PayRequestController.class) {
                if (instance == null) instance = new PayRequestController();
            }
        }
        return instance;
    }

    /**
     * 订单创建
     *
     * @param productDesc     商品描述
     * @param productDetail   商品详情
     * @param rechargeUserSrv 角色所在区服
     * @param rechargeUserId  角色id
     * @param productId       商品id
     */
    public void createOrder(Context context, int amount, String productDesc, String productDetail,
                            String rechargeUserSrv, String rechargeUserId,
                            String productId, String remark,
                            final int payType, final OnRequestListener requestListener) {
        // The token is read again on every call from the "mc.db" store under "app_token", so a
        // token saved after startup is used by the next order.
        final String tdToken = SharedPreferencesUtil.getSimpleString(context, "mc.db", "app_token");
        final String remoteHost = SystemUtils.getPhoneIp(context);

        // Body fields keyed by the names the server reads; amount and payType go in as boxed
        // Integers and the rest as Strings.
        Map<String, Object> params = new HashMap<>();
        params.put("payType", payType);
        params.put("amount", amount);
        params.put("description", productDesc);
        params.put("detail", productDetail);
        params.put("server", rechargeUserSrv);
        params.put("roleId", rechargeUserId);
        params.put("productId", productId);
        params.put("extend", remark);
        params.put("ip", remoteHost);

        Map<String, String> header = new HashMap<String, String>();
        header.put("td", tdToken);

        String data = ParamBuildUtil.buildJsonParam(context, params);
        // The result reaches the caller only through requestListener; createOrder itself returns
        // nothing.
        new HttpRequestExector(context, "https://api.example/account/recharge", data, header, new HttpRequestListener() {

            @Override
            public void onResponse(HttpResponse response) {

                // A null response ends in onFail(null), so listeners must accept a null message.
                if (response != null) {
                    String result = response.getResult();

                    try {
                        // An empty body, or one that throws JSONException, calls neither onSuccess
                        // nor onFail; the exception is only printed.
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject jsonObject = new JSONObject(result);

                            // optInt gives 0 when statusCode is missing or not a number, so such a
                            // reply is treated as a failure; optString gives "" for a missing msg.
                            int statusCode = jsonObject.optInt("statusCode");
                            String msg = jsonObject.optString("msg");

                            // For example, {"statusCode":1,"data":{"outTradeNo":"A1","lk":"7"}}
                            // yields onSuccess(new OrderResult("A1", "7")).
                            if (statusCode == 1) {
                                // This local data shadows the request-body string of the same name
                                // within this block.
                                JSONObject data = jsonObject.optJSONObject("data");
                                String orderNum = data.optString("outTradeNo");
                                String orderId = data.optString("lk");
                                if (requestListener != null)
                                    requestListener.onSuccess(new OrderResult(orderNum, orderId));

                            } else {
                                // The message is toasted first and then passed to onFail.
                                ToastUtils.show(context, msg);
                                if (requestListener != null) requestListener.onFail(msg);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (requestListener != null) requestListener.onFail(null);
                }
            }
        }).execute();
    }

    /**
     * 通知支付结果
     */
    public void notifyPayResult(Context context, String resData, final String orderNum, int payType, final OnRequestListener requestListener) {
        // Same token and IP lookup as createOrder, so both requests carry the same "td" header.
        final String tdToken = SharedPreferencesUtil.getSimpleString(context, "mc.db", "app_token");
        final String remoteHost = SystemUtils.getPhoneIp(context);

        Map<String, Object> params = new HashMap<>();
        // resData is sent as given, without parsing, along with the order number it belongs to.
        params.put("resData", resData);
        params.put("orderNum", orderNum);
        params.put("ip", remoteHost);

        Map<String, String> header = new HashMap<String, String>();
        header.put("td", tdToken);

        String data = ParamBuildUtil.buildJsonParam(context, params);
        // payType goes into the URL path rather than the body. For example, 10 gives
        // ".../verify-res/10".
        new HttpRequestExector(context, "https://api.example/account/recharge/verify-res/" + payType, data, header, new HttpRequestListener() {

            @Override
            public void onResponse(HttpResponse response) {

                if (response != null) {
                    String result = response.getResult();
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject jsonObject = new JSONObject(result);

                            int statusCode = jsonObject.optInt("statusCode");
                            String msg = jsonObject.optString("msg");

                            // On success onSuccess gets the String from data.orderNum, while
                            // createOrder passes an OrderResult, so a shared listener must tell
                            // the two apart.
                            if (statusCode == 1) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                String echoedOrderNum = data.optString("orderNum");
                                if (requestListener != null) requestListener.onSuccess(echoedOrderNum);
                            } else {
                                // Here onFail runs before the toast, the reverse of createOrder's
                                // order.
                                if (requestListener != null) requestListener.onFail(msg);
                                ToastUtils.show(context, msg);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (requestListener != null) requestListener.onFail(null);
                }
            }
        }).execute();
    }

}

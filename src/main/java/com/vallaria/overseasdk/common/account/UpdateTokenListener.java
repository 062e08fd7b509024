/*
 * Handles the response to the token-renewal PUT sent by AccountManager.ensureSession. When
 * statusCode is 1 it overwrites the stored token with data.token and reports success. Otherwise it
 * forwards the server's "msg" text, or null, to the caller's listener.
 */
package com.vallaria.overseasdk.common.account;

import android.content.Context;
import android.text.TextUtils;

import com.vallaria.overseasdk.store.TokenStore;
import com.vallaria.support.listener.HttpRequestListener;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class UpdateTokenListener implements HttpRequestListener {
    final AccountManager accountManager;
    final OnRequestListener listener;
    final Context context;

    UpdateTokenListener(AccountManager accountManager, OnRequestListener listener, Context context) {
        this.accountManager = accountManager;
        this.listener = listener;
        this.context = context;
    }

    /**
     * A null response, an empty body and unparseable JSON all end in onFail(null). Only a parsed
     * body with a statusCode other than 1 carries the server message. A null listener means
     * results are only stored or logged.
     */
    @Override
    public void onResponse(HttpResponse response) {
        String result;
        JSONObject resJsonObj;
        if (response != null) {
            result = response.getResult();
            try {
                if (!TextUtils.isEmpty(result)) {
                    LogUtil.i("updateToken-->" + result);
                    resJsonObj = new JSONObject(result);
                    int code = resJsonObj.optInt("statusCode");
                    String msg = resJsonObj.optString("msg");
                    if (1 == code) {
                        JSONObject data = (JSONObject) resJsonObj.opt("data");
                        String token = data.optString("token");
                        // 存储获取得到的token
                        TokenStore.saveToken(context, token);
                        if (listener != null) {
                            listener.onSuccess(null);
                        }
                    } else {
                        if (listener != null) {
                            listener.onFail(msg);
                        }
                        LogUtil.e("更新token失败：" + msg);
                    }
                } else if (listener != null) {
                    listener.onFail(null);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                if (listener != null) {
                    listener.onFail(null);
                }
            }
        } else { // 请求失败
            if (listener != null) {
                listener.onFail(null);
            }
        }
    }
}

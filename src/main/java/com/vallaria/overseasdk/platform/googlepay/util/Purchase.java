/*
 * Parses one purchase's JSON and keeps the raw JSON string and the signature unchanged. orderId,
 * productId (exposed as sku) and purchaseToken are read with optString, so a missing key gives an
 * empty string; only malformed JSON makes the constructor throw. IabHelper.consumeAsync consumes
 * by the token.
 */
package com.vallaria.overseasdk.platform.googlepay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔 Google Play 购买: 购买数据 JSON 和它的签名
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final String token;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.orderId = json.optString("orderId");
        this.sku = json.optString("productId");
        this.token = json.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase: " + originalJson;
    }
}

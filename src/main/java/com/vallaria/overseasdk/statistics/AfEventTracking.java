/*
 * Sends events to AppsFlyer. init turns on the library's debug logging and registers a conversion
 * listener that only writes to the Android log. It then reads the dev key from a string resource
 * or from manifest meta-data, initializes the library and starts tracking. trackEvent forwards an
 * event name and map unchanged, while trackPurchase builds a purchase value map. Both static
 * methods call AppsFlyerLib's own singleton directly and do not use this class's instance.
 */
package com.vallaria.overseasdk.statistics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.MetadataUtil;
import com.vallaria.support.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * AF数据上报工具类
 */
public class AfEventTracking {
    private static AfEventTracking instance;

    private AfEventTracking() {}

    /**
     * Creates the instance once under the class lock; later calls return it without locking.
     */
    public static AfEventTracking getInstance(){
        if (instance == null) {
            synchronized (AfEventTracking.class) {
                if (instance == null) {
                    instance = new AfEventTracking();
                }
            }
        }
        return instance;
    }

    public void init(Application app) {
        LogUtil.i("AfEventTracking init...");
        AppsFlyerLib.getInstance().setDebugLog(true);

        // Every callback only logs, and an app-open attribution is ignored entirely.
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener(){
            @Override
            public final void onInstallConversionDataLoaded(Map<String, String> ccData){
                // Logs one line for each key of the install conversion data.
                for (String attrName : ccData.keySet())
                    Log.d("AppsFlyer_4.8.15", "attribute: " + attrName + " = " + ccData.get(attrName));
            }

            @Override
            public final void onInstallConversionFailure(String errorMessage) {
                Log.d("AppsFlyer_4.8.15", "error getting conversion data: " + errorMessage);
            }

            @Override
            public final void onAppOpenAttribution(Map<String, String> attributionData) {}

            @Override
            public final void onAttributionFailure(String errorMessage) {
                Log.d("AppsFlyer_4.8.15", "error onAttributionFailure : " + errorMessage);
            }
        };

        // This uses the same resource-then-meta-data order that McEventTracking uses to decide
        // whether to call init at all.
        String devKey = ResourceUtil.findStringByName(app, "af_dev_key");
        if (TextUtils.isEmpty(devKey)) {
            devKey = MetadataUtil.getStringMeta(app, "af_dev_key");
        }
        AppsFlyerLib.getInstance().init(devKey, conversionDataListener, app.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(app);
    }

    /**
     * The map is passed to AppsFlyer as given, with no type conversion.
     */
    public static void trackEvent(Context act, String eventName, Map params) {
        LogUtil.i("AfEventTracking trackEvent = " + eventName);
        AppsFlyerLib.getInstance().trackEvent(act, eventName, params);
    }

    /**
     * <p>购买订单上报, AF</p>
     * @param act activity
     * @param eventName 事件名
     * @param orderId 订单id
     * @param revenue 收益值，传商品对应的US val
     * @param currency 货币类型 USD US val
     */
    public static void trackPurchase(Context act, String eventName, String orderId, float revenue, String currency) {
        LogUtil.i("AfEventTracking trackPurchase = " + eventName);
        // For example, trackPurchase(ctx, "pack_1", "A100", 4.99f, null) sends the PURCHASE event
        // with af_revenue 4.99, af_content_type "pack_1", af_content_id "A100" and af_currency
        // "USD". The caller's eventName only becomes the content type.
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_revenue", revenue);
        eventValue.put("af_content_type", eventName);
        eventValue.put("af_content_id", orderId);
        // A null or empty currency falls back to "USD".
        eventValue.put("af_currency", TextUtils.isEmpty(currency) ? "USD" : currency);
        AppsFlyerLib.getInstance().trackEvent(act, AFInAppEventType.PURCHASE, eventValue);
    }

}

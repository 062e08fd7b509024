/*
 * Sends events to Firebase Analytics. The singleton is created when the class loads. init obtains
 * the FirebaseAnalytics instance for the context. trackEvent converts the parameter map into a
 * Bundle with the same type rules as the Facebook tracker and logs it. Until init runs,
 * firebaseAnalytics is null, and trackEvent would throw a NullPointerException.
 */
package com.vallaria.overseasdk.statistics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallaria.support.utils.LogUtil;

import java.util.Iterator;
import java.util.Map;

/**
 * 使用firebaseAnalytics上报
 */
public final class FirebaseEventTracking {
    /**
     * This is created eagerly, so getInstance needs no lock or null check.
     */
    private static FirebaseEventTracking instance = new FirebaseEventTracking();
    private FirebaseAnalytics firebaseAnalytics;

    public static FirebaseEventTracking getInstance() {
        return instance;
    }

    private FirebaseEventTracking(){}

    public final void init(Context context) {
        LogUtil.i("firebase 初始化...");
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public final void trackEvent(String eventName, Map<String, Object> param) {
        LogUtil.i("firebase 事件上报...");
        Bundle bundle = new Bundle();
        // A null or empty map yields an empty Bundle, and the event is still logged.
        if (param != null && param.size() > 0) {
            Iterator<String> it = param.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                Object value = param.get(key);
                // Strings, Integers, Floats, Doubles and Booleans keep their types; other values
                // and null are stored as String.valueOf text, for example a Long 7 becomes "7".
                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Float) {
                    bundle.putFloat(key, (Float) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else {
                    bundle.putString(key, String.valueOf(value));
                }
            }
        }
        firebaseAnalytics.logEvent(eventName, bundle);
    }
}

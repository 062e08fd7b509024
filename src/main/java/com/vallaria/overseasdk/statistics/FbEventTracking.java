/*
 * Sends app events to Facebook. init enables debug logging for app events and runs the shared
 * Facebook initialization in FacebookFactory. It then creates an AppEventsLogger that is kept on
 * the instance. trackEvent copies the parameter map into a Bundle and logs it under the given
 * name. If trackEvent runs before init, it creates the logger from the caller's context, but the
 * FacebookFactory setup is not performed then.
 */
package com.vallaria.overseasdk.statistics;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.vallaria.overseasdk.platform.facebook.FacebookFactory;
import com.vallaria.support.utils.LogUtil;

import java.util.Iterator;
import java.util.Map;

/**
 * Facebook数据上报工具类
 */
public class FbEventTracking {
    private static FbEventTracking instance;
    /**
     * This is set by init or by the first trackEvent call, and is reused for all later events.
     */
    private AppEventsLogger logger;

    private FbEventTracking() {}

    public static FbEventTracking getInstance() {
        if (instance == null) {
            synchronized (FbEventTracking.class) {
                if (instance == null) {
                    instance = new FbEventTracking();
                }
            }
        }
        return instance;
    }

    public final void init(Application app) {
        LogUtil.i("FbEventTracking init...");

        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

        //facebook初始化内容放在Facebook管理类中,Facebook登录和应用内数据上报需要
        FacebookFactory.getInstance().init(app);
        logger = AppEventsLogger.newLogger(app);
    }

    public final void trackEvent(Context context, String eventName, Map<String, Object> params) {
        LogUtil.i("FbEventTracking trackEvent...");
        // The fallback logger is built from the given context rather than the Application.
        if (logger == null) {
            logger = AppEventsLogger.newLogger(context);
        }
        Bundle bundle = new Bundle();
        // A null or empty map yields an empty Bundle, and the event is still logged.
        if (params != null && params.size() > 0) {
            Iterator<String> it = params.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                Object value = params.get(key);
                // String, Integer, Float, Double and Boolean keep their types; any other value,
                // including null, is stored as String.valueOf text, so a Long 5 becomes "5" and
                // null becomes "null".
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
        logger.logEvent(eventName, bundle);
    }
}

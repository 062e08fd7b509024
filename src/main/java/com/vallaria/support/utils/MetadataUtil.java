/*
 * Reads values from the app's own manifest meta-data through PackageManager. A missing package or
 * a missing meta-data bundle leaves the defaults: null for strings and false for booleans. Each
 * lookup is also written to the log.
 */
package com.vallaria.support.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public class MetadataUtil {
    static String tag = "Meta-data";

    public static String getStringMeta(Context context, String key) {
        String val = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Bundle.getString returns null when the entry is absent or not stored as a String,
            // for example when a numeric value is written directly in the manifest.
            val = appInfo.metaData == null ? null : appInfo.metaData.getString(key);
            if (!TextUtils.isEmpty(val)) {
                val = val.trim();
            }
            Log.i(tag, "getStringMeta name =" + key + " ,value=" + val);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return val;
    }

    public static boolean getBooleanMeta(Context context, String key) {
        boolean value = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // The check short-circuits when metaData is null, and a missing key reads as false.
            value = appInfo.metaData != null && appInfo.metaData.getBoolean(key);
            Log.i(tag, "getBooleanMeta name =" + key + " ,value = " + value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

}

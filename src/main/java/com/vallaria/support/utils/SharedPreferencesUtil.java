/*
 * Reads and writes single string or boolean values in a named private SharedPreferences file;
 * writes use apply, so the in-memory value changes at once while the disk write is queued
 * asynchronously.
 */
package com.vallaria.support.utils;

import android.content.Context;

public class SharedPreferencesUtil {

    public static void saveSimpleInfo(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void saveSimpleInfo(Context context, String fileName, String key, boolean value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /**
     * 不存在时返回 ""
     */
    public static String getSimpleString(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static boolean getSimpleBoolean(Context context, String fileName, String key) {
        // Returns false when the key is absent.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, false);
    }
}

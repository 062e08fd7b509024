/*
 * Resolves resources by name and type at runtime through Resources.getIdentifier in the app's own
 * package; every typed finder delegates to findIdByName, and 0 means the name was not found.
 */
package com.vallaria.support.utils;

import android.content.Context;

/**
 * 根据资源名字在应用包中查找资源
 */
public class ResourceUtil {

    private static int findIdByName(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 找不到时返回 ""
     */
    public static String findStringByName(Context context, String name) {
        int id = findStringIdByName(context, name);
        // Checking for 0 first avoids the NotFoundException that getString throws for an unknown
        // id.
        return id == 0 ? "" : context.getString(id);
    }

    public static int findStringIdByName(Context context, String name) {
        return findIdByName(context, name, "string");
    }

    public static int findBoolIdByName(Context context, String name) {
        return findIdByName(context, name, "bool");
    }

    public static int findViewIdByName(Context context, String name) {
        return findIdByName(context, name, "id");
    }

    public static int findLayoutIdByName(Context context, String name) {
        return findIdByName(context, name, "layout");
    }
}

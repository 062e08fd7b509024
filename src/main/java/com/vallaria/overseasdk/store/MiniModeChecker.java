/*
 * Reads the boolean resource named "loadMini" and returns false when any exception occurs while
 * finding or reading it.
 */
package com.vallaria.overseasdk.store;

import android.content.Context;

import com.vallaria.support.utils.ResourceUtil;

public final class MiniModeChecker {

    public static boolean isLoadMini(Context context) {
        try {
            return context.getResources().getBoolean(ResourceUtil.findBoolIdByName(context, "loadMini"));
        } catch (Exception e) {}
        return false;
    }
}

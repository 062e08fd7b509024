/*
 * Shows a long toast from text or a string resource, doing nothing for empty or null text and for
 * resource ids of zero or below.
 */
package com.vallaria.support.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, CharSequence text) {
        if (TextUtils.isEmpty(text)) return;
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void show(Context context, int resId) {
        if (resId <= 0) return;
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
}

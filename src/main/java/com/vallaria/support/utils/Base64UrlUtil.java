/*
 * Converts strings to and from URL-safe Base64 over their UTF-8 bytes. encode emits a single line
 * without padding; for example, "hi?" becomes "aGk_".
 */
package com.vallaria.support.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64UrlUtil {

    public static String decode(String base64Url) {
        // Only the encoding exception is caught, so malformed Base64 input lets Base64.decode's
        // IllegalArgumentException reach the caller.
        byte[] bytes = Base64.decode(base64Url, Base64.URL_SAFE);
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String encode(String str) {
        try {
            return Base64.encodeToString(str.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}

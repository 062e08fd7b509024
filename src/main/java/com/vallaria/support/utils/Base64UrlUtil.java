package com.vallaria.support.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64UrlUtil {

    public static String decode(String hex) {
        byte[] bytes = Base64.decode(hex, 8);
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String encode(String str) {
        try {
            return Base64.encodeToString(str.getBytes("UTF-8"), 11);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}

/*
 * String helpers: a null-or-empty check, and form encoding of a map into key=value pairs joined by
 * ampersands.
 */
package com.vallaria.support.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 表单参数: k=v&k2=v2, 值经过 URL 编码
     */
    public static String map2strData(Map<String, Object> params) {
        if (params == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // An ampersand goes before every pair but the first, so a map iterating as a=1,
                // b=x y gives a=1&b=x+y.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // String.valueOf turns a null value into the text null and a number into its
                // decimal form before encoding.
                sb.append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}

/*
 * Builds org.json objects and JSON text from maps, URL query strings and the declared fields of an
 * object. mapSignToJson wraps a map and a signature into one envelope object, and ParamBuildUtil
 * uses it for request bodies. A null or empty input gives an empty string or an empty object
 * rather than an exception.
 */
package com.vallaria.support.utils;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static String mapToJson(Map<String, Object> params) {
        if (params == null) {
            return "";
        }
        // The JSONObject constructor already copies the map, so the loop below re-puts the same
        // entries; a JSONException from a put stops the loop but still returns the object built so
        // far.
        JSONObject json = new JSONObject(params);
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static JSONObject mapToJsonObject(Map<String, Object> params) {
        if (params == null) {
            return new JSONObject();
        }
        return new JSONObject(params);
    }

    /**
     * Produces {"data": {...params}, "sign": sign}. A null map yields "" rather than an envelope.
     */
    public static String mapSignToJson(Map<String, Object> params, String sign) {
        if (params == null) {
            return "";
        }
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("data", mapToJsonObject(params));
            json.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Splitting with limit 2 keeps any further '=' in the value, and a missing '=' gives an empty
     * value. For example, "a=1&b&c=x=y" gives {"a":"1","b":"","c":"x=y"}. A repeated key keeps its
     * last value.
     */
    public static String urlParamStringToJson(String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            String[] array = urlString.split("&");
            for (String obj : array) {
                String[] pair = obj.split("=", 2);
                json.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }


    /**
     * Reads only the fields declared on the object's own class, not inherited ones, including
     * private ones made accessible. The object must be non-null.
     */
    public static JSONObject BeanToJson(Object obj) {
        Field[] fs = obj.getClass().getDeclaredFields();
        JSONObject object = new JSONObject();
        if (fs == null || fs.length <= 0) {
            return object;
        }
        try {
            for (int i = 0; i < fs.length; i++) {
                Field f = fs[i];
                f.setAccessible(true);
                object.put(f.getName(), f.get(obj));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return object;

    }
}

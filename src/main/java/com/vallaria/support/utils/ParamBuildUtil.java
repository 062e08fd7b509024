/*
 * Builds a signed JSON request body from a parameter map.
 */
package com.vallaria.support.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ParamBuildUtil {

    /**
     * 构建json参数，
     */
    public static String buildJsonParam(Context context, Map<String, Object> params) {
        // Sorts the entries by key in ascending String.compareTo order, so the signature does not
        // depend on the map's iteration order. The map must be non-null.
        List<Map.Entry<String, Object>> sortedParams = new ArrayList<>(params.entrySet());
        Collections.sort(sortedParams, new Comparator<Map.Entry<String, Object>>() {
            public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                return (o1.getKey()).compareTo(o2.getKey());//正序
            }
        });
        StringBuffer signContent = new StringBuffer();
        // Joins key=value pairs with no separator and skips null values and empty strings. For
        // example, {b:"2", a:"1", c:""} gives "a=1b=2" before the key is appended.
        for (Map.Entry<String, Object> param : sortedParams) {
            if (param.getValue() != null) {
                if (param.getValue() instanceof String) {
                    if (!"".equals(param.getValue())) {
                        signContent.append(param.getKey() + "=" + param.getValue());
                    }
                } else if (param.getValue() instanceof JSONObject) {
                    String data = param.getValue().toString();
                    // JSONObject values are signed as their text with every backslash removed, and
                    // the map entry is replaced by that same string. That way the body sent
                    // matches the string that was signed, and the caller's map is changed.
                    data = data.replace("\\", "");
                    params.put(param.getKey(), data);
                    signContent.append(param.getKey() + "=" + data);
                } else {
                    signContent.append(param.getKey() + "=" + param.getValue());
                }
            }
        }
        String key = "mcAppKey";
        String mcAppKey = ResourceUtil.findStringByName(context, key);
        // 日志中不输出应用密钥
        LogUtil.i("参与签名的参数：" + signContent.toString());
        // Uses the string resource named mcAppKey when it is non-empty and otherwise the manifest
        // meta-data of the same name.
        signContent.append(TextUtils.isEmpty(mcAppKey) ? MetadataUtil.getStringMeta(context, key) : mcAppKey);
        String sign = MD5Util.MD5(signContent.toString());
        // The sign covers the sorted pairs plus the key, but the body contains only the params and
        // the sign.
        return JsonUtil.mapSignToJson(params, sign);
    }
}

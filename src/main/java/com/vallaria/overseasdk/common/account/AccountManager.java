/*
 * Talks to the SDK account server over HTTP for three jobs: fetching a game setting, logging in
 * with a third-party credential, and making sure a usable token is stored. The token kept in
 * TokenStore is the shared state. getGameSetting sends it as the "td" query parameter, login sends
 * it as a "td" header, and ensureSession either obtains it from the init-install call or renews it
 * through a PUT handled by UpdateTokenListener. getGameSetting only shows a toast until
 * ensureSession has stored a token. Every outcome reaches callers through OnRequestListener
 * callbacks run from HttpRequestExector.
 */
package com.vallaria.overseasdk.common.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vallaria.overseasdk.store.TokenStore;
import com.vallaria.support.listener.HttpRequestListener;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.utils.Base64UrlUtil;
import com.vallaria.support.utils.JsonUtil;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.MetadataUtil;
import com.vallaria.support.utils.ParamBuildUtil;
import com.vallaria.support.utils.ResourceUtil;
import com.vallaria.support.utils.SystemUtils;
import com.vallaria.support.utils.ToastUtils;
import com.vallaria.support.utils.http.HttpRequestExector;
import com.vallaria.support.utils.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {
    // 请求地址
    private static final String SERVER_URL = "https://api.example";
    // 获取token
    private static final String INIT_INSTALL = SERVER_URL + "/account/init-install";
    // 更新token
    private static final String UPDATE_TOKEN = SERVER_URL + "/account/token";
    // 获取用户设置
    private static final String GET_SETTING = SERVER_URL + "/game/set";
    // 登录
    private static final String LOGIN = SERVER_URL + "/account/login";
    /**
     * Sent as "sdkVersion" in the init-install request body.
     */
    private static final String SDK_VERSION = "1.2.6";

    /**
     * Created lazily by getInstance and shared by every caller afterwards.
     */
    private static AccountManager instance;

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check under the class
        // lock stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }


    /**
     * Sends a GET with the stored token. Success means statusCode 1 and a non-empty "m" string in
     * data. The string itself is not passed on, so both onSuccess and onFail receive null.
     */
    public final void getGameSetting(final Context context, final OnRequestListener listener) {
        if (context != null) {
            String tdToken = TokenStore.getToken(context);
            // With no token there is no request and no callback, only the toast_init_fail message.
            if (TextUtils.isEmpty(tdToken)) {
                ToastUtils.show(context, ResourceUtil.findStringByName(context, "toast_init_fail"));
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("td", tdToken);
            new HttpRequestExector(context, GET_SETTING, "", params, new HttpRequestListener() {
                @Override
                public void onResponse(HttpResponse response) {
                    if (response != null) {
                        String result = response.getResult();
                        try {
                            if (!TextUtils.isEmpty(result)) {
                                JSONObject resJsonObj = new JSONObject(result);
                                int code = resJsonObj.optInt("statusCode");
                                if (1 == code) {
                                    JSONObject data = (JSONObject) resJsonObj.opt("data");
                                    String textM = data.optString("m");
                                    if (listener != null) {
                                        if (!TextUtils.isEmpty(textM)) {
                                            listener.onSuccess(null);
                                        } else {
                                            listener.onFail(null);
                                        }
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onFail(null);
                                    }
                                }
                            } else if (listener != null) {
                                listener.onFail(null);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            listener.onFail(null);
                        }
                    } else {
                        listener.onFail(null);
                    }
                }
            }).setRequestMethod("GET").execute();
        } else {
            // A null context sends no request and fires no callback; it only writes a log line.
            Log.e("yoyo", "getGameSetting -->context is null");
        }

    }

    /**
     * 用三方登录凭证登录SDK服务器, 成功时回调服务器的 userId
     */
    public final void login(final Context context, int loginType, String credential, final OnRequestListener listener) {
        // The credential travels under the key "token", next to the numeric loginType and the
        // device IP.
        Map<String, Object> params = new HashMap<>();
        params.put("loginType", loginType);
        params.put("token", credential);
        params.put("ip", SystemUtils.getPhoneIp(context));
        Map<String, String> header = new HashMap<>();
        // The install token goes in a header here, while the credential goes in the JSON body
        // built below.
        header.put("td", TokenStore.getToken(context));
        String json = ParamBuildUtil.buildJsonParam(context, params);
        new HttpRequestExector(context, LOGIN, json, header, new HttpRequestListener() {
            @Override
            public void onResponse(HttpResponse response) {
                // A null response and an empty body are treated alike, as onFail with no message.
                String result = response == null ? null : response.getResult();
                if (TextUtils.isEmpty(result)) {
                    listener.onFail(null);
                    return;
                }
                try {
                    JSONObject resJsonObj = new JSONObject(result);
                    // On statusCode 1 the caller gets data.userId, or an empty string if the key
                    // is absent. Any other code forwards the server's "msg" text.
                    if (1 == resJsonObj.optInt("statusCode")) {
                        listener.onSuccess(resJsonObj.getJSONObject("data").optString("userId"));
                    } else {
                        listener.onFail(resJsonObj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached on malformed JSON, and also when "data" is missing, because
                    // getJSONObject throws where opt would return null.
                    listener.onFail(null);
                }
            }
        }).execute();
    }

    /**
     * 确保用户信息完整
     */
    public final void ensureSession(final Context context, final OnRequestListener listener) {
        // Takes one of two branches. With no stored token it registers the install and stores the
        // token it gets back. With a stored token it reads the expiry and calls the server only
        // when that has passed.
        final String token = TokenStore.getToken(context);
        if (context != null) {
            if (TextUtils.isEmpty(token)) { // 获取token
                // A string resource takes priority; manifest metadata is the fallback. channelId
                // below is looked up the same way.
                String appId = ResourceUtil.findStringByName(context, "mcAppId");
                if (TextUtils.isEmpty(appId)) {
                    appId = MetadataUtil.getStringMeta(context, "mcAppId");
                }
                String uuid = SystemUtils.getUUID(context);
                String ip = SystemUtils.getPhoneIp(context);
                Map<String, Object> params = new HashMap<>();
                params.put("appId", appId);
                params.put("sdkVersion", SDK_VERSION);
                params.put("osType", 1);
                params.put("deviceId", uuid);
                params.put("ip", ip);
                String channelId = ResourceUtil.findStringByName(context, "channelId");
                if (TextUtils.isEmpty(channelId)) {
                    channelId = MetadataUtil.getStringMeta(context, "channelId");
                }

                params.put("channelId", channelId);

                String json = ParamBuildUtil.buildJsonParam(context, params);
                // No "td" header is sent here, since no token exists yet.
                new HttpRequestExector(context, INIT_INSTALL, json, new HttpRequestListener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        if (response != null) {
                            String result = response.getResult();
                            try {
                                // An empty result body is a failure, like a request that failed.
                                if (!TextUtils.isEmpty(result)) {
                                    LogUtil.i("initInstall-->" + result);
                                    JSONObject resJsonObj = new JSONObject(result);
                                    int code = resJsonObj.optInt("statusCode");
                                    String msg = resJsonObj.optString("msg");
                                    if (1 == code) {
                                        JSONObject data = (JSONObject) resJsonObj.opt("data");
                                        // Once this is saved, the next ensureSession call takes
                                        // the renewal branch instead of registering again.
                                        String token = data.optString("token");
                                        // 存储获取得到的token
                                        TokenStore.saveToken(context, token);
                                        if (listener != null) {
                                            listener.onSuccess(null);
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.onFail(msg);
                                        }
                                        LogUtil.e("获取token失败：" + msg);
                                    }
                                } else if (listener != null) {
                                    listener.onFail(null);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                if (listener != null) {
                                    listener.onFail(null);
                                }
                            }
                        } else { // 请求失败
                            if (listener != null) {
                                listener.onFail(null);
                            }
                        }
                    }
                }).execute();
            } else { // 更新token
                // The token is read as a JWT (header.payload.signature), and the middle segment
                // holds base64url JSON. A token with fewer than two dot-separated parts sends no
                // request and fires no callback.
                String[] segments = token.split("\\.");
                if (segments.length >= 2) {
                    String jwtBody = segments[1];
                    String jwtPayload = Base64UrlUtil.decode(jwtBody);
                    try {
                        if (!TextUtils.isEmpty(jwtPayload)) {
                            JSONObject tokenJsonObj = new JSONObject(jwtPayload);
                            // "exp" is in epoch seconds and is compared with the current time in
                            // seconds. For example, exp 1000 at second 1001 triggers renewal,
                            // while exp 1001 at second 1001 counts as valid. A missing exp reads
                            // as 0, so it always renews.
                            long exp = tokenJsonObj.optLong("exp");
                            if (exp < System.currentTimeMillis() / 1000) {
                                if (context != null) {
                                    if (TextUtils.isEmpty(token)) {
                                        ToastUtils.show(context, ResourceUtil.findStringByName(context, "toast_init_fail"));
                                    } else {
                                        String ip = SystemUtils.getPhoneIp(context);
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("token", token);
                                        params.put("ip", ip);

                                        // Unlike the other requests, this body is built with
                                        // JsonUtil.mapToJson instead of ParamBuildUtil.
                                        String json = JsonUtil.mapToJson(params);

                                        // The response goes to UpdateTokenListener, which stores
                                        // the renewed token and reports to the same listener.
                                        new HttpRequestExector(context, UPDATE_TOKEN, json, new UpdateTokenListener(this, listener, context)).setRequestMethod("PUT").execute();
                                    }
                                }
                            } else {
                                // A token that has not expired succeeds at once, with no network
                                // call.
                                listener.onSuccess(null);
                            }
                        } else {
                            listener.onFail(null);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFail(null);
                    }
                    // Logs the decoded payload and the current second whichever branch ran above.
                    LogUtil.i("token = " + jwtPayload + "\n System.currentTimeMillis() =" + System.currentTimeMillis() / 1000);
                }
            }
        } else {
            LogUtil.i("context == null");
        }
    }


}

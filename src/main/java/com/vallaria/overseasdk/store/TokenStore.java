/*
 * Persists the server token, the user id and the login flag under separate keys in one
 * SharedPreferences file named "mc.db". AccountManager and other callers share these values
 * through the static methods.
 */
package com.vallaria.overseasdk.store;

import android.content.Context;

import com.vallaria.support.utils.SharedPreferencesUtil;

public final class TokenStore {
    private static final String FILE_NAME = "mc.db";

    public static void saveToken(Context context, String token) {
        SharedPreferencesUtil.saveSimpleInfo(context, FILE_NAME, "app_token", token);
    }

    /**
     * AccountManager reads this before each request. An empty value makes ensureSession register a
     * new install.
     */
    public static String getToken(Context context) {
        return SharedPreferencesUtil.getSimpleString(context, FILE_NAME, "app_token");
    }

    public static void saveUserId(Context context, String userId) {
        SharedPreferencesUtil.saveSimpleInfo(context, FILE_NAME, "mc_user_id", userId);
    }

    /**
     * Stored under the key "login", which getLoginState reads back.
     */
    public static void saveLoginState(Context context, boolean isLogin){
        SharedPreferencesUtil.saveSimpleInfo(context, FILE_NAME, "login", isLogin);
    }

    public static String getUserId(Context context) {
        return SharedPreferencesUtil.getSimpleString(context, FILE_NAME, "mc_user_id");
    }

    public static boolean getLoginState(Context context) {
        return SharedPreferencesUtil.getSimpleBoolean(context, FILE_NAME, "login");
    }

}

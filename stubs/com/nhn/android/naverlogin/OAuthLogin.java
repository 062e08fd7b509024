/*
 * Stand-in (stubs/): Naver's OAuth sign-in library, which no registry serves. It keeps what init
 * gets; startOauthLoginActivity completes only when the host hands it an account
 * (completeLogin with an access token) or a failure (failLogin). With no client id or secret it
 * fails at once. logout clears the tokens.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

public class OAuthLogin {
    private static OAuthLogin instance;

    private String clientId;
    private String clientSecret;
    private String clientName;
    private OAuthLoginHandler pendingHandler;
    private String accessToken;
    private String refreshToken;
    private long expiresAt;
    private OAuthLoginState state = OAuthLoginState.NEED_INIT;
    private OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;
    private String lastErrorDesc = "";

    public static synchronized OAuthLogin getInstance() {
        if (instance == null) {
            instance = new OAuthLogin();
        }
        return instance;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.clientName = clientName;
        state = TextUtils.isEmpty(accessToken) ? OAuthLoginState.NEED_LOGIN : OAuthLoginState.OK;
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)) {
            state = OAuthLoginState.NEED_INIT;
            finish(handler, OAuthErrorCode.CLIENT_ERROR_NO_CLIENTID, "client id or client secret is empty");
            return;
        }
        pendingHandler = handler;
    }

    /** Host side: whether a sign-in is waiting for the user. */
    public boolean isLoginPending() {
        return pendingHandler != null;
    }

    /** Host side: the user signed in; the pending login succeeds with this access token. */
    public void completeLogin(String accessToken) {
        this.accessToken = accessToken;
        this.refreshToken = "refresh-" + accessToken;
        this.expiresAt = System.currentTimeMillis() / 1000 + 3600;
        state = OAuthLoginState.OK;
        lastErrorCode = OAuthErrorCode.NONE;
        lastErrorDesc = "";
        OAuthLoginHandler handler = pendingHandler;
        pendingHandler = null;
        if (handler != null) handler.run(true);
    }

    /** Host side: the sign-in failed or was cancelled. */
    public void failLogin(OAuthErrorCode code, String description) {
        OAuthLoginHandler handler = pendingHandler;
        pendingHandler = null;
        finish(handler, code, description);
    }

    private void finish(OAuthLoginHandler handler, OAuthErrorCode code, String description) {
        lastErrorCode = code;
        lastErrorDesc = description;
        if (handler != null) handler.run(false);
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    public String getRefreshToken(Context context) {
        return refreshToken;
    }

    public long getExpiresAt(Context context) {
        return expiresAt;
    }

    public String getTokenType(Context context) {
        return TextUtils.isEmpty(accessToken) ? null : "bearer";
    }

    public OAuthLoginState getState(Context context) {
        return state;
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public String getLastErrorDesc(Context context) {
        return lastErrorDesc;
    }

    public void logout(Context context) {
        accessToken = null;
        refreshToken = null;
        expiresAt = 0;
        state = OAuthLoginState.NEED_LOGIN;
    }
}

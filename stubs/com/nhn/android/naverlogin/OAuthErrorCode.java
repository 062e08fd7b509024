/*
 * Stand-in (stubs/): the error codes of Naver's OAuth sign-in library (see OAuthLogin).
 */
package com.nhn.android.naverlogin;

public enum OAuthErrorCode {
    NONE, CLIENT_ERROR_NO_CLIENTID, CLIENT_USER_CANCEL;

    public String getCode() {
        return name();
    }
}

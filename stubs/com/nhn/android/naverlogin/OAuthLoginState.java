/*
 * Stand-in (stubs/): the sign-in state that Naver's OAuth library reports (see OAuthLogin).
 */
package com.nhn.android.naverlogin;

public enum OAuthLoginState {
    NEED_INIT, NEED_LOGIN, OK
}

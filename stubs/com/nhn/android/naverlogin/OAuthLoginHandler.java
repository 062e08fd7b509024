/*
 * Stand-in (stubs/): the callback of Naver's OAuth sign-in library (see OAuthLogin).
 */
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}

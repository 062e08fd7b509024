package com.vallaria.support.listener;

/**
 * 登录和自动登录回调: userId 是SDK服务器的用户id, token 是SDK会话token
 */
public interface OnLoginListener {
    void onSuccess(String userId, String token);

    /**
     * Tests see messages such as "no signed-in user" or "unsupported login type: 3".
     */
    void onFail(String msg);
}

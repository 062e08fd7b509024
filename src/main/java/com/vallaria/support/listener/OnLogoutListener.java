/*
 * Callback for a finished logout; it carries no data.
 */
package com.vallaria.support.listener;

public interface OnLogoutListener {
    void onSuccess();
}

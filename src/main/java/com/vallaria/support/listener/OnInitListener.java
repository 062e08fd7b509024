/*
 * Init result callback; the failure message may be null.
 */
package com.vallaria.support.listener;

public interface OnInitListener {
    void onSuccess();

    void onFail(String msg);
}

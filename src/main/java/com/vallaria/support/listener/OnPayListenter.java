/*
 * Payment result callback, with no details on success or failure.
 */
package com.vallaria.support.listener;

public interface OnPayListenter {
    void onSuccess();

    void onFail();
}

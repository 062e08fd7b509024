/*
 * Generic request callback: an untyped result object, or a failure message.
 */
package com.vallaria.support.listener;

public interface OnRequestListener {
    void onSuccess(Object object);

    void onFail(String msg);
}

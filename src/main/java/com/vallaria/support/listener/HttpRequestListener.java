/*
 * Callback receiving the HttpResponse of a finished HTTP request.
 */
package com.vallaria.support.listener;

import com.vallaria.support.utils.http.HttpResponse;

public interface HttpRequestListener {
    void onResponse(HttpResponse response);
}

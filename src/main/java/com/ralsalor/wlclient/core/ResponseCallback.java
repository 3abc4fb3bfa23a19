/*
 * Receives the result of an HTTP request: a response, or an error.
 */
package com.ralsalor.wlclient.core;

public interface ResponseCallback {
    void onResponse(HttpResponse response);

    void onError(ErrorResponse error);
}

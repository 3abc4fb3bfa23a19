/*
 * Success and failure callbacks; ResponseListener routes ResponseCallback calls into them.
 */
package com.ralsalor.wlclient.core;

public interface ResponseHandler {
    void onSuccess(HttpResponse response);

    void onFailure(ErrorResponse error);
}

/*
 * Receives the outcome that RequestExecutor reports for a request: a response or an error.
 */
package com.ralsalor.wlclient;

import com.ralsalor.wlclient.core.ErrorResponse;
import com.ralsalor.wlclient.core.HttpResponse;

public interface ResultCallback {
    void onSuccess(HttpResponse response);

    void onFailure(ErrorResponse error);
}

/*
 * Receives a request's final response or error; ReportSender adapts it to ResultCallback.
 */
package com.ralsalor.wlclient;

import com.ralsalor.wlclient.core.ErrorResponse;
import com.ralsalor.wlclient.core.HttpResponse;

public interface ResponseListener {
    void onSuccess(HttpResponse response);

    void onError(ErrorResponse error);
}

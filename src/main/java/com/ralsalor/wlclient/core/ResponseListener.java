package com.ralsalor.wlclient.core;

/** A ResponseHandler that AuthManager queues per scope; HttpRequest takes it as its ResponseCallback. */
public interface ResponseListener extends ResponseHandler, ResponseCallback {
    default void onResponse(HttpResponse response) {
        onSuccess(response);
    }

    default void onError(ErrorResponse error) {
        onFailure(error);
    }
}

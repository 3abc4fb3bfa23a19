/*
 * Callback with a no-argument success and a failure that carries an ErrorResponse.
 */
package com.ralsalor.wlclient.core;

public interface AuthCallback {
    void onSuccess();

    void onError(ErrorResponse error);
}

/*
 * Receives an AuthToken when one is obtained, or an ErrorResponse on failure.
 */
package com.ralsalor.wlclient.core;

import com.ralsalor.wlclient.auth.AuthToken;

public interface TokenCallback {
    void onToken(AuthToken token);

    void onFailure(ErrorResponse error);
}

package com.ralsalor.wlclient;

import com.ralsalor.wlclient.auth.AuthManager;
import com.ralsalor.wlclient.auth.AuthToken;

import okhttp3.Request;

/** Gives a request the token of the scope that its URL last needed, while that token is valid. */
public final class RequestAuthorizer {
    private RequestAuthorizer() {
    }

    public static Request prepare(Request request) {
        AuthManager authManager = AuthManager.getInstance();
        String scope = authManager.getCachedValue(request.url().toString(), request.method());
        AuthToken token = scope == null ? null : authManager.getEntry(scope);
        return token == null ? request : authManager.withAuthHeader(request, token.getAuthorizationHeader());
    }
}

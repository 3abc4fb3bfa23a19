package com.ralsalor.wlclient.core;

/** The same callback as AuthCallback, under the name that login uses. */
public interface LoginListener extends AuthCallback {
}

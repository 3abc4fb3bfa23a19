package com.ralsalor.wlclient.core;

/** A ResponseHandler that AuthManager queues per scope. */
public interface ResponseListener extends ResponseHandler {
}

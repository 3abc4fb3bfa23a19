package io.fabric.sdk.android.a.e;

/**
 * HTTP methods.
 */
public enum c {
    GET,
    POST,
    PUT
}

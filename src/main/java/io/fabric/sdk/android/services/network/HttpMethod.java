/*
 * The request methods that HttpRequest passes to the connection by name.
 */
package io.fabric.sdk.android.services.network;

/**
 * HTTP methods.
 */
public enum HttpMethod {
    GET,
    POST,
    PUT
}

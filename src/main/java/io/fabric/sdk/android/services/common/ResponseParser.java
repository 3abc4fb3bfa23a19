package io.fabric.sdk.android.services.common;

/**
 * Sorts an HTTP status: 0 is success (2xx), 1 anything else.
 */
public class ResponseParser {
    public static int parse(int status) {
        return status >= 200 && status <= 299 ? 0 : 1;
    }
}

package io.fabric.sdk.android.a.b;

/**
 * Sorts an HTTP status: 0 is success (2xx), 1 anything else.
 */
public class s {
    public static int a(int status) {
        return status >= 200 && status <= 299 ? 0 : 1;
    }
}

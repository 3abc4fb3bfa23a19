package io.fabric.sdk.android.a.c.a;

/**
 * A retry limit: a(retries) tells whether that many retries are still allowed.
 */
public class b {
    private final int a;

    public b(int maxRetries) {
        this.a = maxRetries;
    }

    public boolean a(int retries) {
        return retries <= a;
    }
}

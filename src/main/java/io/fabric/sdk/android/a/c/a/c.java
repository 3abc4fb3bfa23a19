package io.fabric.sdk.android.a.c.a;

/**
 * Exponential backoff: base milliseconds times power to the number of retries.
 */
public class c implements a_2 {
    private final long a;
    private final int b;

    public c(long baseMillis, int power) {
        this.a = baseMillis;
        this.b = power;
    }

    @Override
    public long a(int retries) {
        return (long) (a * Math.pow(b, retries));
    }
}

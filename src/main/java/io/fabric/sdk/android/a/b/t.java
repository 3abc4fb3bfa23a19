package io.fabric.sdk.android.a.b;

/**
 * The system clock.
 */
public class t implements k {
    @Override
    public long a() {
        return System.currentTimeMillis();
    }
}

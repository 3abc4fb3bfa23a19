package io.fabric.sdk.android.a.b;

import android.os.SystemClock;

/**
 * Times one named step: a() starts it, b() logs how long it took under the tag.
 */
public class u {
    private final String a;
    private final String b;
    private long c;

    public u(String name, String tag) {
        this.a = name;
        this.b = tag;
    }

    public synchronized void a() {
        c = SystemClock.elapsedRealtime();
    }

    public synchronized void b() {
        io.fabric.sdk.android.c.h().a(b, a + ": " + (SystemClock.elapsedRealtime() - c) + "ms");
    }
}

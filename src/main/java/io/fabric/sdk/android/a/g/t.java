package io.fabric.sdk.android.a.g;

/**
 * All settings: a app, b reports, c prompt, d features, e analytics, f update check; g when they
 * expire (ms), h their version, i their cache time (s).
 */
public class t {
    public final e a;
    public final p b;
    public final o c;
    public final m d;
    public final b e;
    public final f f;
    public final long g;
    public final int h;
    public final int i;

    public t(long expiresAt, e a, p b, o c, m d, b e, f f, int version, int cacheDuration) {
        this.g = expiresAt;
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.h = version;
        this.i = cacheDuration;
    }

    public boolean a(long now) {
        return g < now;
    }
}

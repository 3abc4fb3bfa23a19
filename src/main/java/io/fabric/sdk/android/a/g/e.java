package io.fabric.sdk.android.a.g;

/**
 * App settings: a identifier, b status, c app URL, d reports URL, e native reports URL, f update
 * required, g icon.
 */
public class e {
    public final String a;
    public final String b;
    public final String c;
    public final String d;
    public final String e;
    public final boolean f;
    public final c g;

    public e(String a, String b, String c, String d, String e, boolean f, c g) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
    }
}

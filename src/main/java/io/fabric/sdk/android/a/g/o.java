package io.fabric.sdk.android.a.g;

/**
 * Report prompt: a title, b message, c send label, d, e always-send label, f, g cancel label.
 */
public class o {
    public final String a;
    public final String b;
    public final String c;
    public final boolean d;
    public final String e;
    public final boolean f;
    public final String g;

    public o(String a, String b, String c, boolean d, String e, boolean f, String g) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
    }
}

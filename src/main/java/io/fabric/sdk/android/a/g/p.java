package io.fabric.sdk.android.a.g;

/**
 * Report settings; c the most event files of a session, g the most report files.
 */
public class p {
    public final int a;
    public final int b;
    public final int c;
    public final int d;
    public final int e;
    public final boolean f;
    public final int g;

    public p(int a, int b, int c, int d, int e, boolean f, int g) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
    }
}

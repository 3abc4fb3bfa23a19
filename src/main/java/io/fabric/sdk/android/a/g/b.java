package io.fabric.sdk.android.a.g;

/**
 * The analytics session settings: a the events URL, b send interval (s), c most bytes of a
 * working file, d, e most waiting files, f..i flags, j the flush-on-background flag, k the
 * sampling rate.
 */
public class b {
    public final String a;
    public final int b;
    public final int c;
    public final int d;
    public final int e;
    public final boolean f;
    public final boolean g;
    public final boolean h;
    public final boolean i;
    public final boolean j;
    public final int k;

    public b(String a, int b, int c, int d, int e, boolean f, boolean g, boolean h, boolean i, int k, boolean j) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
        this.k = k;
        this.j = j;
    }
}

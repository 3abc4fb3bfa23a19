package io.fabric.sdk.android.a.g;

/**
 * Icon settings: a hash, b width, c height.
 */
public class c {
    public final String a;
    public final int b;
    public final int c;

    public c(String a, int b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}

package io.fabric.sdk.android.a.g;

/**
 * Update-check settings: a URL, b interval in seconds.
 */
public class f {
    public final String a;
    public final int b;

    public f(String a, int b) {
        this.a = a;
        this.b = b;
    }
}

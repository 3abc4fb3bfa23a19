package io.fabric.sdk.android.a.g;

import java.util.Collection;

/**
 * What the app create and update calls send: a API key, b app id, c display version, d build
 * version, e instance id, f name, g install source, h min SDK, i built SDK, j icon, k kits.
 */
public class d {
    public final String a;
    public final String b;
    public final String c;
    public final String d;
    public final String e;
    public final String f;
    public final int g;
    public final String h;
    public final String i;
    public final n j;
    public final Collection<io.fabric.sdk.android.k> k;

    public d(String a, String b, String c, String d, String e, String f, int g, String h, String i, n j,
             Collection<io.fabric.sdk.android.k> k) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
        this.j = j;
        this.k = k;
    }
}

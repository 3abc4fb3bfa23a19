package io.fabric.sdk.android.a.g;

/**
 * What a settings fetch asks with: a API key, b app id, c build version, d display version, e
 * instance id, f install source.
 */
class w {
    final String a;
    final String b;
    final String c;
    final String d;
    final String e;
    final int f;

    w(String a, String b, String c, String d, String e, int f) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
    }
}

package io.fabric.sdk.android;

/**
 * What is known of one kit: its identifier a(), version b() and build type c().
 */
public class k {
    private final String a;
    private final String b;
    private final String c;

    public k(String identifier, String version, String buildType) {
        this.a = identifier;
        this.b = version;
        this.c = buildType;
    }

    public String a() {
        return a;
    }

    public String b() {
        return b;
    }

    public String c() {
        return c;
    }
}

package io.fabric.sdk.android.a.b;

import java.util.Collections;
import java.util.Map;

/**
 * Base of an HTTP call of a kit. A non-empty override replaces the scheme, host and port of url.
 */
public abstract class a_2 {
    protected final io.fabric.sdk.android.i a;
    private final String b;
    private final io.fabric.sdk.android.a.e.e c;
    private final io.fabric.sdk.android.a.e.c d;

    public a_2(io.fabric.sdk.android.i kit, String protocolAndHostOverride, String url,
               io.fabric.sdk.android.a.e.e requestFactory, io.fabric.sdk.android.a.e.c method) {
        this.a = kit;
        this.b = i.d(protocolAndHostOverride) ? url : protocolAndHostOverride + url.replaceFirst("^[a-zA-Z]+://[^/]*", "");
        this.c = requestFactory;
        this.d = method;
    }

    public String a() {
        return b;
    }

    protected io.fabric.sdk.android.a.e.d b() {
        return a(Collections.<String, String>emptyMap());
    }

    protected io.fabric.sdk.android.a.e.d a(Map<String, String> queryParameters) {
        return c.a(d, b, queryParameters);
    }
}

package io.fabric.sdk.android.a.g;

/**
 * Creates the app on the server (POST).
 */
public class h extends a_2 {
    public h(io.fabric.sdk.android.i kit, String protocolAndHostOverride, String url,
             io.fabric.sdk.android.a.e.e requestFactory) {
        super(kit, protocolAndHostOverride, url, requestFactory, io.fabric.sdk.android.a.e.c.POST);
    }
}

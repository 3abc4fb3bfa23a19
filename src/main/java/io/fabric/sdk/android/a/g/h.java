package io.fabric.sdk.android.a.g;

/**
 * Creates the app on the server (POST).
 */
public class h extends a_2 {
    public h(io.fabric.sdk.android.i kit, String protocolAndHostOverride, String url,
             io.fabric.sdk.android.services.network.HttpRequestFactory requestFactory) {
        super(kit, protocolAndHostOverride, url, requestFactory, io.fabric.sdk.android.services.network.HttpMethod.POST);
    }
}

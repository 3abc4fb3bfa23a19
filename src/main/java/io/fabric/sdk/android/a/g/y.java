package io.fabric.sdk.android.a.g;

/**
 * Updates the app on the server (PUT).
 */
public class y extends a_2 {
    public y(io.fabric.sdk.android.i kit, String protocolAndHostOverride, String url,
             io.fabric.sdk.android.services.network.HttpRequestFactory requestFactory) {
        super(kit, protocolAndHostOverride, url, requestFactory, io.fabric.sdk.android.services.network.HttpMethod.PUT);
    }
}

/*
 * Fixes the HTTP method of AbstractAppCall to POST; request building, sending and status checking
 * are all inherited unchanged.
 */
package io.fabric.sdk.android.services.settings;

/**
 * Creates the app on the server (POST).
 */
public class CreateAppCall extends AbstractAppCall {
    public CreateAppCall(io.fabric.sdk.android.Kit kit, String protocolAndHostOverride, String url,
             io.fabric.sdk.android.services.network.HttpRequestFactory requestFactory) {
        super(kit, protocolAndHostOverride, url, requestFactory, io.fabric.sdk.android.services.network.HttpMethod.POST);
    }
}

/*
 * An AbstractAppCall fixed to the PUT method; the host override, path and request factory pass
 * straight to the superclass.
 */
package io.fabric.sdk.android.services.settings;

/**
 * Updates the app on the server (PUT).
 */
public class UpdateAppCall extends AbstractAppCall {
    public UpdateAppCall(io.fabric.sdk.android.Kit kit, String protocolAndHostOverride, String url,
             io.fabric.sdk.android.services.network.HttpRequestFactory requestFactory) {
        super(kit, protocolAndHostOverride, url, requestFactory, io.fabric.sdk.android.services.network.HttpMethod.PUT);
    }
}

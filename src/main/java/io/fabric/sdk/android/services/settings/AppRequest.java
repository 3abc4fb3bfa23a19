/*
 * Immutable value object for one app registration request, with every field set once in the
 * constructor; AbstractAppCall.invoke sends apiKey as a header and the other fields as multipart
 * parts.
 */
package io.fabric.sdk.android.services.settings;

import java.util.Collection;

/**
 * What the app create and update calls send: API key, app id, versions, instance id, name,
 * install source, SDK versions, icon and kits.
 */
public class AppRequest {
    public final String apiKey;
    public final String appId;
    public final String displayVersion;
    public final String buildVersion;
    public final String instanceId;
    public final String name;
    /**
     * Sent as an Integer part, unlike the String fields around it.
     */
    public final int source;
    public final String targetSdkVersion;
    public final String builtSdkVersion;
    public final IconRequest icon;
    public final Collection<io.fabric.sdk.android.KitInfo> kits;

    /**
     * Arguments are stored positionally and not checked; instanceId may be null or empty, and icon
     * and kits may be null, because the call then skips those parts.
     */
    public AppRequest(String apiKey, String appId, String displayVersion, String buildVersion, String instanceId, String name, int source, String targetSdkVersion, String builtSdkVersion, IconRequest icon,
             Collection<io.fabric.sdk.android.KitInfo> kits) {
        this.apiKey = apiKey;
        this.appId = appId;
        this.displayVersion = displayVersion;
        this.buildVersion = buildVersion;
        this.instanceId = instanceId;
        this.name = name;
        this.source = source;
        this.targetSdkVersion = targetSdkVersion;
        this.builtSdkVersion = builtSdkVersion;
        this.icon = icon;
        this.kits = kits;
    }
}

package io.fabric.sdk.android.services.settings;

/**
 * What a settings fetch asks with: API key, app id, versions, instance id, install source.
 */
class SettingsRequest {
    final String apiKey;
    final String appId;
    final String buildVersion;
    final String displayVersion;
    final String instanceId;
    final int source;

    SettingsRequest(String apiKey, String appId, String buildVersion, String displayVersion, String instanceId, int source) {
        this.apiKey = apiKey;
        this.appId = appId;
        this.buildVersion = buildVersion;
        this.displayVersion = displayVersion;
        this.instanceId = instanceId;
        this.source = source;
    }
}

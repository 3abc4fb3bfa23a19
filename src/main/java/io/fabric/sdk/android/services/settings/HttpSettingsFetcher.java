/*
 * Turns a SettingsRequest into a settings JSON object. fetch copies the request's six values into
 * a map under fixed keys, passes that map to the inherited getHttpRequest, and parses the body
 * only on an ok response. Every failure ends in null: a non-ok status is logged, and so is any
 * exception from the call or from JSONObject. Callers therefore see null and never an exception.
 */
package io.fabric.sdk.android.services.settings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the settings JSON over HTTP (GET, the request's values as query parameters).
 */
class HttpSettingsFetcher extends io.fabric.sdk.android.services.common.AbstractKitHttpCall implements SettingsFetcher {
    HttpSettingsFetcher(io.fabric.sdk.android.Kit kit, String protocolAndHostOverride, String url,
      io.fabric.sdk.android.services.network.HttpRequestFactory requestFactory) {
        super(kit, protocolAndHostOverride, url, requestFactory, io.fabric.sdk.android.services.network.HttpMethod.GET);
    }

    @Override
    public JSONObject fetch(SettingsRequest request) {
        Map<String, String> query = new HashMap<>();
        query.put("api_key", request.apiKey);
        query.put("app_id", request.appId);
        query.put("build_version", request.buildVersion);
        query.put("display_version", request.displayVersion);
        query.put("instance", request.instanceId);
        query.put("source", Integer.toString(request.source));
        try {
            io.fabric.sdk.android.services.network.HttpRequest httpRequest = getHttpRequest(query);
            // A non-ok response body is never parsed; only its status code is logged.
            if (httpRequest.ok()) {
                return new JSONObject(httpRequest.body());
            }
            io.fabric.sdk.android.Fabric.getLogger().error(HttpSettingsFetcher.class.getSimpleName(), "settings status " + httpRequest.code(), null);
        } catch (Exception e) {
            io.fabric.sdk.android.Fabric.getLogger().error(HttpSettingsFetcher.class.getSimpleName(), "settings not fetched from " + getUrl(), e);
        }
        return null;
    }
}

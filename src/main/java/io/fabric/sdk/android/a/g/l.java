package io.fabric.sdk.android.a.g;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the settings JSON over HTTP (GET, the request's values as query parameters).
 */
class l extends io.fabric.sdk.android.services.common.AbstractKitHttpCall implements x {
    l(io.fabric.sdk.android.i kit, String protocolAndHostOverride, String url,
      io.fabric.sdk.android.services.network.HttpRequestFactory requestFactory) {
        super(kit, protocolAndHostOverride, url, requestFactory, io.fabric.sdk.android.services.network.HttpMethod.GET);
    }

    @Override
    public JSONObject a(w request) {
        Map<String, String> query = new HashMap<>();
        query.put("api_key", request.a);
        query.put("app_id", request.b);
        query.put("build_version", request.c);
        query.put("display_version", request.d);
        query.put("instance", request.e);
        query.put("source", Integer.toString(request.f));
        try {
            io.fabric.sdk.android.services.network.HttpRequest httpRequest = getHttpRequest(query);
            if (httpRequest.ok()) {
                return new JSONObject(httpRequest.body());
            }
            io.fabric.sdk.android.c.h().e(l.class.getSimpleName(), "settings status " + httpRequest.code(), null);
        } catch (Exception e) {
            io.fabric.sdk.android.c.h().e(l.class.getSimpleName(), "settings not fetched from " + getUrl(), e);
        }
        return null;
    }
}

package io.fabric.sdk.android.a.g;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the settings JSON over HTTP (GET, the request's values as query parameters).
 */
class l extends io.fabric.sdk.android.services.common.AbstractKitHttpCall implements x {
    l(io.fabric.sdk.android.i kit, String protocolAndHostOverride, String url,
      io.fabric.sdk.android.a.e.e requestFactory) {
        super(kit, protocolAndHostOverride, url, requestFactory, io.fabric.sdk.android.a.e.c.GET);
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
            io.fabric.sdk.android.a.e.d httpRequest = getHttpRequest(query);
            if (httpRequest.c()) {
                return new JSONObject(httpRequest.e());
            }
            io.fabric.sdk.android.c.h().e(l.class.getSimpleName(), "settings status " + httpRequest.b(), null);
        } catch (Exception e) {
            io.fabric.sdk.android.c.h().e(l.class.getSimpleName(), "settings not fetched from " + getUrl(), e);
        }
        return null;
    }
}

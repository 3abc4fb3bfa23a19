/*
 * Performs one GET call to the update service and turns a successful JSON body into a BetaInfo
 * through the supplied parser. fetch builds query parameters from BetaProperties and attaches
 * headers carrying the kit version, the API key and a path built from the device token. It parses
 * the body only on an OK response. Non-OK responses and exceptions both give null. Whenever a
 * request object was created, the finally block reads one response header and logs it.
 */
package com.crashlytics.android.beta;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import strings.StringTable;

/**
 * Executes an API call to the Beta update service.
 */
class BetaInfoRequest extends io.fabric.sdk.android.services.common.AbstractKitHttpCall {

    private final BetaInfoParser parser;

    /**
     * Plain concatenation, so a null betaDeviceToken appends the text "null".
     */
    static String buildPath(String betaDeviceToken) {
        return StringTable.get(3487) + betaDeviceToken;
    }

    public BetaInfoRequest(
            io.fabric.sdk.android.Kit kit,
            String protocolAndHostOverride,
            String url,
            io.fabric.sdk.android.services.network.HttpRequestFactory requestFactory,
            BetaInfoParser parser) {
        super(kit, protocolAndHostOverride, url, requestFactory, io.fabric.sdk.android.services.network.HttpMethod.GET);
        this.parser = parser;
    }

    public BetaInfo fetch(String apiKey, String betaDeviceToken, BetaProperties properties) {
        io.fabric.sdk.android.services.network.HttpRequest httpRequest = null;
        // string table entries used to log the request ID, chosen by how the check ended
        int requestIdHeader = 3511;
        int requestIdTag = 3513;
        int requestIdMessage = 3512;

        try {
            try {
                Map<String, String> queryParams = buildQueryParams(properties);
                httpRequest = getHttpRequest(queryParams);
                // withHeaders returns the request that the chained header calls produce, so
                // httpRequest is reassigned rather than assumed to be changed in place.
                httpRequest = withHeaders(httpRequest, apiKey, betaDeviceToken);

                io.fabric.sdk.android.Fabric.getLogger()
                        .debug(StringTable.get(3493), StringTable.get(3494) + getUrl());
                io.fabric.sdk.android.Fabric.getLogger()
                        .debug(StringTable.get(3495), StringTable.get(3496) + queryParams);

                if (httpRequest.ok()) {
                    io.fabric.sdk.android.Fabric.getLogger()
                            .debug(StringTable.get(3497), StringTable.get(3498));
                    // A body that is not valid JSON throws here; the catch below logs it and
                    // returns null.
                    JSONObject json = new JSONObject(httpRequest.body());

                    BetaInfo info = parser.parse(json);
                    requestIdHeader = 3499;
                    requestIdTag = 3500;
                    requestIdMessage = 3501;
                    return info;
                } else {
                    io.fabric.sdk.android.Fabric.getLogger()
                            .error(StringTable.get(3502), StringTable.get(3503) + httpRequest.code());
                }
            } catch (Exception e) {
                io.fabric.sdk.android.Fabric.getLogger()
                        .error(StringTable.get(3506), StringTable.get(3507) + getUrl(), e);
                requestIdHeader = 3508;
                requestIdTag = 3509;
                requestIdMessage = 3510;
                return null;
            }
            // Reached only after a non-OK response; it shares the message index 3510 with the
            // exception path but uses different header and tag indices.
            requestIdHeader = 3504;
            requestIdTag = 3505;
            requestIdMessage = 3510;
            return null;
        } finally {
            // httpRequest is still null if building the parameters or the request threw, and then
            // no header is logged.
            if (httpRequest != null) {
                String requestId = httpRequest.responseHeader(StringTable.get(requestIdHeader));
                io.fabric.sdk.android.Fabric.getLogger()
                        .debug(StringTable.get(requestIdTag), StringTable.get(requestIdMessage) + requestId);
            }
        }
    }

    private io.fabric.sdk.android.services.network.HttpRequest withHeaders(
            io.fabric.sdk.android.services.network.HttpRequest httpRequest,
            String apiKey,
            String betaDeviceToken) {
        // kit.getVersion() is sent twice, once behind a string-table prefix and once on its own.
        // The device-token header goes through buildPath.
        return httpRequest
                .header(StringTable.get(3476), StringTable.get(3477))
                .header(StringTable.get(3478), StringTable.get(3479) + kit.getVersion())
                .header(StringTable.get(3480), StringTable.get(3481))
                .header(StringTable.get(3482), StringTable.get(3483))
                .header(StringTable.get(3484), kit.getVersion())
                .header(StringTable.get(3485), apiKey)
                .header(StringTable.get(3486), buildPath(betaDeviceToken));
    }

    /**
     * Values come straight from BetaProperties and may be null, which HashMap accepts. The fourth
     * parameter is a fixed string-table value.
     */
    private Map<String, String> buildQueryParams(BetaProperties properties) {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put(StringTable.get(3488), properties.apiKey);
        queryParams.put(StringTable.get(3489), properties.buildVersion);
        queryParams.put(StringTable.get(3490), properties.buildId);
        queryParams.put(StringTable.get(3491), StringTable.get(3492));
        return queryParams;
    }
}

package io.fabric.sdk.android.services.network;

import java.util.Map;

/**
 * Makes HTTP requests: buildHttpRequest(method, url, query parameters).
 */
public interface HttpRequestFactory {
    HttpRequest buildHttpRequest(HttpMethod method, String url, Map<String, String> queryParameters);

    /** Sets the pinning information used by later requests; null for none. */
    void setPinningInfo(PinningInfoProvider pinningInfo);
}

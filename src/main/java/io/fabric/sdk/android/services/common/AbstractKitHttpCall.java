/*
 * Holds a kit's request target and builds requests for it through the given factory and method;
 * getHttpRequest() passes no query parameters.
 */
package io.fabric.sdk.android.services.common;

import java.util.Collections;
import java.util.Map;

/**
 * Base of an HTTP call of a kit. A non-empty override replaces the scheme, host and port of url.
 */
public abstract class AbstractKitHttpCall {
    protected final io.fabric.sdk.android.Kit kit;
    private final String url;
    private final io.fabric.sdk.android.services.network.HttpRequestFactory requestFactory;
    private final io.fabric.sdk.android.services.network.HttpMethod method;

    public AbstractKitHttpCall(io.fabric.sdk.android.Kit kit, String protocolAndHostOverride, String url,
               io.fabric.sdk.android.services.network.HttpRequestFactory requestFactory, io.fabric.sdk.android.services.network.HttpMethod method) {
        this.kit = kit;
        this.url = CommonUtils.isNullOrEmpty(protocolAndHostOverride) ? url : protocolAndHostOverride + url.replaceFirst("^[a-zA-Z]+://[^/]*", "");
        this.requestFactory = requestFactory;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    protected io.fabric.sdk.android.services.network.HttpRequest getHttpRequest() {
        return getHttpRequest(Collections.<String, String>emptyMap());
    }

    protected io.fabric.sdk.android.services.network.HttpRequest getHttpRequest(Map<String, String> queryParameters) {
        // Each call builds a new request.
        return requestFactory.buildHttpRequest(method, url, queryParameters);
    }
}

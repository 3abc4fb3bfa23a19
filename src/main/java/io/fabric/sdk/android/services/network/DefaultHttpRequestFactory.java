/*
 * Builds HttpRequest objects by appending URL-encoded query parameters to the given URL and
 * logging the method and final URL at debug level.
 */
package io.fabric.sdk.android.services.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The request factory: plain HttpURLConnection requests, the query parameters added to the URL.
 */
public class DefaultHttpRequestFactory implements HttpRequestFactory {
    private final io.fabric.sdk.android.Logger logger;
    private PinningInfoProvider pinningInfo;

    public DefaultHttpRequestFactory() {
        this(new io.fabric.sdk.android.Logger());
    }

    public DefaultHttpRequestFactory(io.fabric.sdk.android.Logger logger) {
        this.logger = logger;
    }

    @Override
    public HttpRequest buildHttpRequest(HttpMethod method, String url, Map<String, String> queryParameters) {
        StringBuilder full = new StringBuilder(url);
        // Starts with '&' when the URL already has a query: "/s?a=1" with {b: "x y"} becomes
        // "/s?a=1&b=x+y", and "/s" with the same map becomes "/s?b=x+y".
        char separator = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> parameter : queryParameters.entrySet()) {
                // Entries with a null value are left out and do not use up the '?' separator.
                if (parameter.getValue() != null) {
                    full.append(separator).append(URLEncoder.encode(parameter.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
                    separator = '&';
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected.
            throw new IllegalStateException(e);
        }
        logger.debug(DefaultHttpRequestFactory.class.getSimpleName(), method + " " + full);
        return new HttpRequest(method, full.toString());
    }

    @Override
    public synchronized void setPinningInfo(PinningInfoProvider pinningInfo) {
        this.pinningInfo = pinningInfo;
    }
}

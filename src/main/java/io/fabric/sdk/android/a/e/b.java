package io.fabric.sdk.android.a.e;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The request factory: plain HttpURLConnection requests, the query parameters added to the URL.
 */
public class b implements e {
    private final io.fabric.sdk.android.l a;
    private f b;

    public b() {
        this(new io.fabric.sdk.android.l());
    }

    public b(io.fabric.sdk.android.l logger) {
        this.a = logger;
    }

    @Override
    public d a(c method, String url, Map<String, String> queryParameters) {
        StringBuilder full = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> parameter : queryParameters.entrySet()) {
                if (parameter.getValue() != null) {
                    full.append(separator).append(URLEncoder.encode(parameter.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
                    separator = '&';
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        a.a(b.class.getSimpleName(), method + " " + full);
        return new d(method, full.toString());
    }

    @Override
    public synchronized void a(f pinningInfo) {
        this.b = pinningInfo;
    }
}

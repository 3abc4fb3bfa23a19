package io.fabric.sdk.android.a.e;

import java.util.Map;

/**
 * Makes HTTP requests: a(method, url, query parameters).
 */
public interface e {
    d a(c method, String url, Map<String, String> queryParameters);

    /** Sets the pinning information used by later requests; null for none. */
    void a(f pinningInfo);
}

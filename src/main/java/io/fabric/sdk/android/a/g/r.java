package io.fabric.sdk.android.a.g;

/**
 * How settings are looked up in the cache.
 */
public enum r {
    USE_CACHE,
    SKIP_CACHE_LOOKUP,
    IGNORE_CACHE_EXPIRATION
}

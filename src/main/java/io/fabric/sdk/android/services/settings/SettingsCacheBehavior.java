package io.fabric.sdk.android.services.settings;

/**
 * How settings are looked up in the cache.
 */
public enum SettingsCacheBehavior {
    USE_CACHE,
    SKIP_CACHE_LOOKUP,
    IGNORE_CACHE_EXPIRATION
}

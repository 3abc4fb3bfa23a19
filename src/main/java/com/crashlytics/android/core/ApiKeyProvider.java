package com.crashlytics.android.core;

/**
 * An API key that the session's app record carries.
 */
interface ApiKeyProvider {
    String getApiKey();
}

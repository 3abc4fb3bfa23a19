package com.crashlytics.android.core;

/**
 * A report with the API key it goes under.
 */
class t {
    final String a;
    final ap b;

    t(String apiKey, ap report) {
        this.a = apiKey;
        this.b = report;
    }
}

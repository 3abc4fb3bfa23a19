package com.crashlytics.android.core;

/**
 * A report with the API key it goes under.
 */
class ReportRequest {
    final String apiKey;
    final Report report;

    ReportRequest(String apiKey, Report report) {
        this.apiKey = apiKey;
        this.report = report;
    }
}

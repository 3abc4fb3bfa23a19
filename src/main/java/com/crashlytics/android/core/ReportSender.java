package com.crashlytics.android.core;

/**
 * Sends a report; true on success.
 */
interface ReportSender {
    boolean send(ReportRequest request);
}

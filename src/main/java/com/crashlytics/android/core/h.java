package com.crashlytics.android.core;

/**
 * Sends a report file to the reports URL and a native crash directory to the native reports URL.
 */
class h implements u {
    private final u reportSender;
    private final u nativeReportSender;

    h(u reportSender, u nativeReportSender) {
        this.reportSender = reportSender;
        this.nativeReportSender = nativeReportSender;
    }

    @Override
    public boolean a(t report) {
        return (report.b.c().isDirectory() ? nativeReportSender : reportSender).a(report);
    }
}

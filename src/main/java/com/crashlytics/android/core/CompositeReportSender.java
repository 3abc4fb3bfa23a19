package com.crashlytics.android.core;

/**
 * Sends a report file to the reports URL and a native crash directory to the native reports URL.
 */
class CompositeReportSender implements ReportSender {
    private final ReportSender reportSender;
    private final ReportSender nativeReportSender;

    CompositeReportSender(ReportSender reportSender, ReportSender nativeReportSender) {
        this.reportSender = reportSender;
        this.nativeReportSender = nativeReportSender;
    }

    @Override
    public boolean send(ReportRequest request) {
        return (request.report.getFile().isDirectory() ? nativeReportSender : reportSender).send(request);
    }
}

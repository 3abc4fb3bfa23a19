package com.crashlytics.android.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sends the reports on disk: upload sends one and deletes it after a successful send; uploadAll
 * sends all of them on a background thread, once its SendCheck allows it, keeping each with the
 * sampling rate's chance and deleting the others.
 */
class ReportUploader {
    /** Allows the send without asking. */
    static final class AlwaysAllow implements SendCheck {
        @Override
        public boolean canSend() {
            return true;
        }
    }

    /** True while the kit handles a crash: sending waits. */
    interface CrashState {
        boolean isHandlingCrash();
    }

    /** The report files, the pending files and the native crash directories. */
    interface ReportFilesProvider {
        File[] getReportFiles();

        File[] getPendingFiles();

        File[] getNativeCrashDirectories();
    }

    /** Whether the reports may be sent now. */
    interface SendCheck {
        boolean canSend();
    }

    private static final long[] RETRY_DELAYS_SECONDS = {15, 60, 300, 900};

    private final String apiKey;
    private final ReportSender sender;
    private final ReportFilesProvider files;
    private final CrashState crashState;
    private Thread thread;

    ReportUploader(String apiKey, ReportSender sender, ReportFilesProvider files, CrashState crashState) {
        this.apiKey = apiKey;
        this.sender = sender;
        this.files = files;
        this.crashState = crashState;
    }

    boolean upload(Report report) {
        boolean sent = false;
        try {
            sent = sender.send(new ReportRequest(apiKey, report));
            io.fabric.sdk.android.Fabric.getLogger().debug(ReportUploader.class.getSimpleName(), (sent ? "sent " : "not sent ") + report.getFileName());
            if (sent) {
                delete(report);
            }
        } catch (Exception e) {
            io.fabric.sdk.android.Fabric.getLogger().error(ReportUploader.class.getSimpleName(), "send failed: " + report.getFileName(), e);
        }
        return sent;
    }

    synchronized void uploadAll(final float samplingRate, final SendCheck permission) {
        if (thread != null) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                send(samplingRate, permission);
            }
        }, ReportUploader.class.getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    private void send(float samplingRate, SendCheck permission) {
        List<Report> reports = reports();
        if (reports.isEmpty() || !permission.canSend()) {
            return;
        }
        if (Math.random() >= samplingRate) {
            for (Report report : reports) {
                delete(report);
            }
            return;
        }
        for (int retry = 0; !reports.isEmpty() && !crashState.isHandlingCrash(); retry++) {
            for (Report report : reports) {
                upload(report);
            }
            reports = reports();
            if (reports.isEmpty() || retry >= RETRY_DELAYS_SECONDS.length) {
                return;
            }
            try {
                Thread.sleep(RETRY_DELAYS_SECONDS[retry] * 1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private List<Report> reports() {
        List<Report> reports = new ArrayList<>();
        for (File[] found : new File[][]{files.getReportFiles(), files.getPendingFiles(), files.getNativeCrashDirectories()}) {
            if (found != null) {
                for (File file : found) {
                    reports.add(new FileReport(file, Collections.<String, String>emptyMap()));
                }
            }
        }
        return reports;
    }

    /** Deletes the report's files and then the report itself. */
    private static void delete(Report report) {
        for (File file : report.getFiles()) {
            file.delete();
        }
        report.getFile().delete();
    }
}

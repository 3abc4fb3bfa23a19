package com.crashlytics.android.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sends the reports on disk: a(ap) sends one and deletes it after a successful send; a(float, d)
 * sends all of them on a background thread, once d allows it, keeping each with the sampling rate's
 * chance and deleting the others.
 */
class aq {
    /** Allows the send without asking. */
    static final class a_2 implements d {
        @Override
        public boolean a() {
            return true;
        }
    }

    /** True while the kit handles a crash: sending waits. */
    interface b {
        boolean a();
    }

    /** The report files, the pending files and the native crash directories. */
    interface c {
        File[] a();

        File[] b();

        File[] c();
    }

    /** Whether the reports may be sent now. */
    interface d {
        boolean a();
    }

    private static final long[] RETRY_DELAYS_SECONDS = {15, 60, 300, 900};

    private final String apiKey;
    private final u sender;
    private final c files;
    private final b crashState;
    private Thread thread;

    aq(String apiKey, u sender, c files, b crashState) {
        this.apiKey = apiKey;
        this.sender = sender;
        this.files = files;
        this.crashState = crashState;
    }

    boolean a(ap report) {
        boolean sent = false;
        try {
            sent = sender.a(new t(apiKey, report));
            io.fabric.sdk.android.Fabric.getLogger().debug(aq.class.getSimpleName(), (sent ? "sent " : "not sent ") + report.a());
            if (sent) {
                delete(report);
            }
        } catch (Exception e) {
            io.fabric.sdk.android.Fabric.getLogger().error(aq.class.getSimpleName(), "send failed: " + report.a(), e);
        }
        return sent;
    }

    synchronized void a(final float samplingRate, final d permission) {
        if (thread != null) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                send(samplingRate, permission);
            }
        }, aq.class.getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    private void send(float samplingRate, d permission) {
        List<ap> reports = reports();
        if (reports.isEmpty() || !permission.a()) {
            return;
        }
        if (Math.random() >= samplingRate) {
            for (ap report : reports) {
                delete(report);
            }
            return;
        }
        for (int retry = 0; !reports.isEmpty() && !crashState.a(); retry++) {
            for (ap report : reports) {
                a(report);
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

    private List<ap> reports() {
        List<ap> reports = new ArrayList<>();
        for (File[] found : new File[][]{files.a(), files.b(), files.c()}) {
            if (found != null) {
                for (File file : found) {
                    reports.add(new as(file, Collections.<String, String>emptyMap()));
                }
            }
        }
        return reports;
    }

    /** Deletes the report's files and then the report itself. */
    private static void delete(ap report) {
        for (File file : report.d()) {
            file.delete();
        }
        report.c().delete();
    }
}

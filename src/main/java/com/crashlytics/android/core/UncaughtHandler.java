/*
 * An uncaught-exception handler that first lets a CrashListener record the crash, then passes the
 * same thread and throwable to the handler it wraps, whether recording succeeded or failed.
 * handlingCrash is true while this runs, and isHandlingCrash reads it. The SettingsSource given at
 * construction is handed to the listener unchanged.
 */
package com.crashlytics.android.core;

import java.util.concurrent.atomic.AtomicBoolean;

import yxoteagt.B;

class UncaughtHandler implements Thread.UncaughtExceptionHandler {

    private final CrashListener reporter;
    private final SettingsSource settings;
    private final boolean reportingTakenOver;
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final AtomicBoolean handlingCrash;

    public UncaughtHandler(CrashListener crashHandler, SettingsSource settingsLoader, boolean reportingTakenOver, Thread.UncaughtExceptionHandler defaultHandler) {
        this.reporter = crashHandler;
        this.settings = settingsLoader;
        this.reportingTakenOver = reportingTakenOver;
        this.defaultHandler = defaultHandler;
        this.handlingCrash = new AtomicBoolean(false);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Set before reporting starts, and cleared only after the wrapped handler returns, on both
        // paths.
        this.handlingCrash.set(true);

        try {
            try {
                reporter.onCrash(settings, thread, ex, reportingTakenOver);
            } catch (Exception e) {
                io.fabric.sdk.android.Fabric.getLogger().error(B.a(2647), B.a(2648), e);
            }
        } catch (Throwable t) {
            // The default handler still gets the crash before the failure is passed on.
            io.fabric.sdk.android.Fabric.getLogger().debug(B.a(2649), B.a(2650));

            defaultHandler.uncaughtException(thread, ex);

            // The flag is cleared before the rethrow, so isHandlingCrash does not stay true after
            // a failed report.
            this.handlingCrash.set(false);
            throw t;
        }

        io.fabric.sdk.android.Fabric.getLogger().debug(B.a(2645), B.a(2646));

        defaultHandler.uncaughtException(thread, ex);

        this.handlingCrash.set(false);
    }

    boolean isHandlingCrash() {
        return this.handlingCrash.get();
    }

    interface CrashListener {
        void onCrash(SettingsSource settingsLoader, Thread thread, Throwable ex, boolean reportingTakenOver);
    }

    interface SettingsSource {
        io.fabric.sdk.android.services.settings.SettingsData getSettings();
    }
}

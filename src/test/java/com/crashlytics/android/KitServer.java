/*
 * Test fixture that runs a local server with FabricRoutes, CrashRoutes and AnswersRoutes
 * installed. It writes the server's URL into the app's manifest meta-data so the app reads it from
 * there. await is the shared polling helper that tests use to wait for background work.
 */
package com.crashlytics.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import localserver.AnswersRoutes;
import localserver.CrashRoutes;
import localserver.FabricRoutes;
import localserver.LocalServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import strings.StringTable;

/** The kits' servers on 127.0.0.1, with the app's settings URL pointed at them; stop() also puts back the
 * uncaught-exception handler that the kit replaced. */
public class KitServer {
    private final LocalServer server = LocalServer.create(0).start();
    /**
     * Captured when the fixture is constructed, before any kit starts, so stop can restore the
     * handler that was in place before.
     */
    private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

    public KitServer() throws IOException {
        FabricRoutes.install(server);
        CrashRoutes.install(server);
        AnswersRoutes.install(server);
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo packageInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        packageInfo.applicationInfo.metaData.putString(StringTable.get(4045), server.url());
        // Clearing the shadow log means log-based checks see only output from this point on.
        ShadowLog.clear();
    }

    public String url() {
        return server.url();
    }

    public void stop() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    /** Runs the main looper until condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        boolean held;
        while (!(held = condition.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // held keeps the last check's result, so a condition that becomes true on the final check
        // before the deadline still passes.
        assertTrue(held);
    }
}

package com.crashlytics.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.crashlytics.android.CrashlyticsInitProvider;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import localserver.CrashRoutes;
import localserver.FabricRoutes;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import strings.StringTable;

/** The crash kit as the app starts it: the init provider, then the kit's own jobs. */
@RunWith(RobolectricTestRunner.class)
public class CrashKitTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** The kit's files directory: the app's files, the kits' prefix, the kit's identifier. */
    private final File files = new File(app.getFilesDir(), StringTable.get(4181) + File.separator + StringTable.get(1427));
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.create(0).start();
        FabricRoutes.install(server);
        CrashRoutes.install(server);
        PackageInfo packageInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        packageInfo.applicationInfo.metaData.putString(StringTable.get(4045), server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private CrashlyticsCore startApp() throws InterruptedException {
        Robolectric.setupContentProvider(CrashlyticsInitProvider.class);
        await(() -> CrashlyticsCore.getInstance() != null && Thread.getDefaultUncaughtExceptionHandler() instanceof s);
        return CrashlyticsCore.getInstance();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The session id as the kit makes it: the format of entry 1773, upper case. */
    private static String sessionId() {
        return StringTable.get(1773).toUpperCase(Locale.US);
    }

    @Test
    public void theAppStartsTheKitWithItsHandlerAndASession() throws Exception {
        CrashlyticsCore core = startApp();

        assertNotNull(core.r());
        // The session's begin part is opened (its proto write then stops at the hidden charset).
        await(() -> new File(files, sessionId() + StringTable.get(1603) + StringTable.get(1306)).exists());
    }

    @Test
    public void userAndKeysAreWrittenForTheSession() throws Exception {
        CrashlyticsCore core = startApp();

        core.setUserId("u-1");
        core.setUserEmail("ann@example.com");
        core.setUserName("Ann");
        core.setCustomKey("screen", "login");

        // No session file is found under the hidden suffixes, so the session id is null.
        File keys = new ad(files).c(null);
        await(() -> keys.exists() && new String(ah.a(keys), StandardCharsets.UTF_8).contains("login"));
        ax user = new ad(files).a(null);
        assertEquals("u-1", user.b);
        assertEquals("ann@example.com", user.c);
        assertEquals("Ann", user.d);
    }

    @Test
    public void anUncaughtExceptionMarksTheCrashAndRunsThePreviousHandler() throws Exception {
        Throwable[] seen = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> seen[0] = throwable);
        startApp();
        IllegalStateException crash = new IllegalStateException("boom");

        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        thread.join(10000);

        assertSame(crash, seen[0]);
        assertTrue(new File(files, StringTable.get(1415)).exists());
    }

    @Test
    public void pendingReportsAreSentAndDeleted() throws Exception {
        File pending = new File(files, StringTable.get(1675));
        pending.mkdirs();
        File report = new File(pending, sessionId() + "0001");
        Files.write(report.toPath(), new byte[]{1, 2, 3});

        startApp();

        await(() -> !report.exists());
        try (InputStream in = new URL(server.url() + "/kits/reports").openStream()) {
            String reports = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(reports, reports.contains("\"" + report.getName() + "\":3"));
        }
    }
}

/*
 * Starts the crash kit the way the app does and checks the work it then does on its own. This
 * covers the session file, user and key metadata, the static Crashlytics calls, the warn-level log
 * line, the uncaught-exception handler, sending and deleting pending reports, the send prompt's
 * buttons, deleting crash files at start, and the breadcrumb bridge. startApp is the shared entry
 * point. Checks poll with await wherever the kit finishes its work later than the call that
 * started it.
 */
package com.crashlytics.android.core;

import static com.crashlytics.android.KitServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.crashlytics.android.CrashlyticsInitProvider;
import com.crashlytics.android.KitServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import io.fabric.sdk.android.services.settings.Settings;

import strings.StringTable;
import yxoteagt.B;

/** The crash kit as the app starts it: the init provider, then the kit's own jobs. */
@RunWith(RobolectricTestRunner.class)
public class CrashKitTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** The kit's files directory: the app's files, the kits' prefix, the kit's identifier. */
    private final File files = new File(app.getFilesDir(), StringTable.get(4181) + File.separator + StringTable.get(1427));
    private KitServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a new server; the pending-report test reads back what this one received,
        // from its /kits/reports path.
        server = new KitServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private CrashlyticsCore startApp() throws InterruptedException {
        Robolectric.setupContentProvider(CrashlyticsInitProvider.class);
        // Waiting for the handler as well as the instance means the kit's start has gone far
        // enough to install its UncaughtHandler, and not just build the core.
        await(() -> CrashlyticsCore.getInstance() != null && Thread.getDefaultUncaughtExceptionHandler() instanceof UncaughtHandler);
        return CrashlyticsCore.getInstance();
    }

    /** The session id as the kit makes it: the format of entry 1773, upper case. */
    private static String sessionId() {
        // Locale.US keeps the upper-casing the same under any default locale; in a Turkish locale,
        // for example, i would become a dotted capital I.
        return StringTable.get(1773).toUpperCase(Locale.US);
    }

    @Test
    public void theAppStartsTheKitWithItsHandlerAndASession() throws Exception {
        CrashlyticsCore core = startApp();

        assertNotNull(core.getContext());
        // The session's begin part is opened (its proto write then stops at the hidden charset).
        await(() -> new File(files, sessionId() + StringTable.get(1603) + StringTable.get(1306)).exists());
    }

    @Test
    public void userAndKeysAreWrittenForSessionNull() throws Exception {
        CrashlyticsCore core = startApp();

        core.setUserId("u-1");
        core.setUserEmail("ann@example.com");
        core.setUserName("Ann");
        core.setCustomKey("screen", "login");

        // No session file is found under the hidden suffixes, so the session id is null.
        File keys = new MetaDataStore(files).getKeysFile(null);
        // setCustomKey was the last call, so the test waits for its value, login, to appear in the
        // keys file before it reads the user data the earlier calls wrote.
        await(() -> keys.exists() && new String(CrashFileReader.readFile(keys), StandardCharsets.UTF_8).contains("login"));
        // Read with a null session id, the same id the keys file was looked up with.
        UserData user = new MetaDataStore(files).readUserData(null);
        assertEquals("u-1", user.id);
        assertEquals("ann@example.com", user.email);
        assertEquals("Ann", user.name);
    }

    @Test
    public void crashlyticsStaticCallsReachTheCoreKit() throws Exception {
        startApp();

        com.crashlytics.android.Crashlytics.setString("screen", "login");
        com.crashlytics.android.Crashlytics.setInt("tries", 3);
        com.crashlytics.android.Crashlytics.setBool("paid", true);
        com.crashlytics.android.Crashlytics.log("opened");

        // Each call queues a write of all the keys, so the file can be read while a later write rewrites it:
        // the keys are checked in the read that found the last one.
        File keys = new MetaDataStore(files).getKeysFile(null);
        // A one-element array lets the lambda keep the text from the read that passed, for the
        // checks and message below.
        String[] written = new String[1];
        await(() -> keys.exists() && (written[0] = new String(CrashFileReader.readFile(keys), StandardCharsets.UTF_8)).contains("paid"));
        // The whole text read is the failure message, so a mismatch shows what the file held.
        assertTrue(written[0], written[0].contains("login") && written[0].contains("tries") && written[0].contains("3"));
    }

    @Test
    public void theFacadesWarningIsRecordedAtWarn() throws Exception {
        CrashlyticsCore core = startApp();
        // The session's start stops at the hidden charset (ImmutableByteArray, entry 1769) before the log
        // writer gets the session, so logs are dropped; once the start has cleared old logs, it is given one.
        await(() -> !ShadowLog.getLogsForTag(StringTable.get(132)).isEmpty());
        // reportManager and logFileManager are read by reflection under these exact names, so
        // renaming either field breaks this test only when it runs.
        LogFileManager log = ReflectionHelpers.getField(ReflectionHelpers.getField(core, "reportManager"), "logFileManager");
        log.setCurrentSession("S1");

        com.crashlytics.android.Crashlytics.logWarning("low disk");

        // Waits until the log ends with the warning followed by a newline.
        await(() -> log.getLogBytes() != null && new String(log.getLogBytes(), StandardCharsets.UTF_8).endsWith("low disk\n"));
        String line = new String(log.getLogBytes(), StandardCharsets.UTF_8);
        // The line must be digits, a space and W, then the three B.a entries taken literally
        // through Pattern.quote, then the message and its newline.
        assertTrue(line, line.matches("\\d+ W" + Pattern.quote(B.a(1346) + B.a(1401) + B.a(1347)) + "low disk\n"));
    }

    @Test
    public void anUncaughtExceptionMarksTheCrashAndRunsThePreviousHandler() throws Exception {
        Throwable[] seen = new Throwable[1];
        // Installed before startApp so the kit finds it as the existing default handler; the array
        // records the throwable this handler receives.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> seen[0] = throwable);
        startApp();
        IllegalStateException crash = new IllegalStateException("boom");

        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        // The join waits at most 10 seconds, so a stuck handler fails the assertions instead of
        // blocking forever.
        thread.join(10000);

        // The same exception object reaching the earlier handler shows the crash was passed on
        // after the kit's own handling.
        assertSame(crash, seen[0]);
        // The crash marker is a file named by entry 1415 in the kit's files directory.
        assertTrue(new File(files, StringTable.get(1415)).exists());
    }

    @Test
    public void pendingReportsAreSentAndDeleted() throws Exception {
        // The pending directory and a three-byte report are created before startApp, so the kit's
        // send at start finds them.
        File pending = new File(files, StringTable.get(1675));
        pending.mkdirs();
        File report = new File(pending, sessionId() + "0001");
        Files.write(report.toPath(), new byte[]{1, 2, 3});

        startApp();

        // A deleted report counts as sent; the server then lists each report it received by name
        // with its byte count, here 3.
        await(() -> !report.exists());
        try (InputStream in = new URL(server.url() + "/kits/reports").openStream()) {
            String reports = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(reports, reports.contains("\"" + report.getName() + "\":3"));
        }
    }

    /** A files directory of its own, which the kit's own send at start doesn't see. */
    private final File promptFiles = new File(app.getFilesDir(), "prompt");

    /** Sends the pending report with settings that ask for the prompt; returns the shown prompt. */
    private AlertDialog prompt(File report, SendPreference optIn) throws Exception {
        CrashlyticsCore core = startApp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sending waits until Fabric reports this activity as the current one.
        await(() -> core.getFabric().getCurrentActivity() == activity);
        report.getParentFile().mkdirs();
        // Written only after start, so the kit's startup work has already run before this report
        // exists.
        Files.write(report.toPath(), new byte[]{4, 5});
        io.fabric.sdk.android.services.settings.SettingsData loaded = Settings.getInstance().awaitSettingsData();
        // Settings that ask for the prompt (feature a) and offer both buttons.
        io.fabric.sdk.android.services.settings.SettingsData prompting = new io.fabric.sdk.android.services.settings.SettingsData(loaded.expiresAtMillis, loaded.app, loaded.reports,
                new io.fabric.sdk.android.services.settings.PromptSettings("Crash", "Send the report?", "Send", true, "Always send", true, "Don't send"),
                new io.fabric.sdk.android.services.settings.FeatureSettings(true, false, true, false, false), loaded.analytics, loaded.update, loaded.settingsVersion, loaded.cacheDuration);
        io.fabric.sdk.android.services.common.IdManager ids = new io.fabric.sdk.android.services.common.IdManager(app);
        // A manager of its own, so it reads promptFiles and records the user's choice in the given
        // optIn rather than in the kit's own preference.
        CrashReportManager manager = new CrashReportManager(core, new TaskExecutor(java.util.concurrent.Executors.newSingleThreadExecutor()),
                new io.fabric.sdk.android.services.network.DefaultHttpRequestFactory(), ids, optIn, () -> promptFiles,
                AppData.create(app, ids, "key", "build"), () -> "", () -> false, null);

        manager.sendSettingsReports(1f, prompting);

        // The latest dialog Robolectric has shown is taken to be the prompt.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void thePromptsAlwaysSendIsKeptAndSends() throws Exception {
        File report = new File(promptFiles, StringTable.get(1675) + File.separator + sessionId() + "0002");
        // Backed by the prompt-test preferences store; the choice made in the dialog is read back
        // through isAlwaysSend.
        SendPreference optIn = SendPreference.create(new io.fabric.sdk.android.services.persistence.SharedPreferencesStore(app, "prompt-test"), null);
        AlertDialog dialog = prompt(report, optIn);

        // The positive button carries the always-send label and the negative one the don't-send
        // label, as set in PromptSettings inside prompt.
        assertEquals("Always send", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Don't send", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the click, the report is sent and deleted, and the always-send choice is kept.
        await(() -> !report.exists());
        assertTrue(optIn.isAlwaysSend());
    }

    @Test
    public void aDeclinedPromptSendsNothing() throws Exception {
        File report = new File(promptFiles, StringTable.get(1675) + File.separator + sessionId() + "0003");
        SendPreference optIn = SendPreference.create(new io.fabric.sdk.android.services.persistence.SharedPreferencesStore(app, "prompt-test"), null);

        prompt(report, optIn).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Nothing is sent, so there is no event to await; a fixed half second passes, and then the
        // report must still exist.
        Thread.sleep(500);

        assertTrue(report.exists());
        assertFalse(optIn.isAlwaysSend());
    }

    @Test
    public void theNativeKitsCrashFilesAreDeletedUnpackagedAtStart() throws Exception {
        // A crash-1 folder under the directory named after class p, inside the kits' prefix
        // directory in the app's files.
        File crash = new File(app.getFilesDir(), StringTable.get(4181) + File.separator + p.class.getName() + File.separator + "crash-1");
        crash.mkdirs();
        Files.write(new File(crash, "crash.dmp").toPath(), new byte[]{7, 7});

        // Fabric.start is called directly with both kits and a callback that ignores the outcome,
        // instead of going through the init provider that startApp uses.
        io.fabric.sdk.android.Fabric.start(app, new io.fabric.sdk.android.InitializationCallback<Object>() {
            public void success(Object result) {
            }

            public void failure(Exception exception) {
            }
        }, new CrashlyticsCore(), new p());

        // With no earlier session found (the hidden session suffixes), nothing is packaged, and
        // the crash files are deleted.
        await(() -> !crash.exists());
        // No folder named with the session id appears in the core kit's files, so nothing was
        // packaged.
        assertFalse(new File(files, sessionId()).exists());
    }

    @Test
    public void theBreadcrumbBridgeFindsNoAnalyticsClass() throws Exception {
        CrashlyticsCore core = startApp();

        // register is expected to return false here, since the bridge finds no analytics class on
        // the test classpath.
        assertFalse(ReflectiveBreadcrumbBridge.create(core).register());
    }
}

/*
 * Checks how TasApi and atasImpl start the agent and its background service under Robolectric.
 * Initialization saves settings in the SharedPreferences named by atasImpl.prefsName; with flags 0
 * it starts TasService with the background extra, flag 8 schedules it through JobScheduler, and
 * flag 0x40 stops it. Callbacks reach the agent through a map keyed by number, and a logger
 * through initializeLogger or initLogger, which hand the caller's context object back with each
 * line. Each test stops the agent and clears the logger so nothing carries into the next test.
 */
package com.talratia.tas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.talratia.taz.service.TasService;
import com.talratia.taz.strings.StringTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TasApiTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Shared by the other agent tests; all four fields are set, and the last test shows that
     * passing null in its place gives -3.
     */
    static TAS_CLIENT_INFO clientInfo() {
        TAS_CLIENT_INFO info = new TAS_CLIENT_INFO();
        info.setVendorId("vendor-1");
        info.setClientId("client-1");
        info.setClientKey("key-1");
        info.setComment("test");
        return info;
    }

    @After
    public void stop() {
        tasWired.TasStop();
        // Clearing the logger keeps a later test's agent from writing into a list that belongs to
        // this one.
        TasCallbacks.setLoggerCallback(null, null);
    }

    @Test
    public void initializeStartsTheAgentSavesSettingsAndStartsTheService() {
        assertEquals(0, TasApi.initialize(app, clientInfo(), 0, 5000));

        assertTrue(atasImpl.isInitialized());
        SharedPreferences prefs = app.getSharedPreferences(atasImpl.prefsName, Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean(atasImpl.keyAutoStart, false));
        // With flags 0 automatic start stays on, so the service is started and marked to run in
        // the background.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TasService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(atasImpl.extraBackground, false));
        // a second start while running: the agent's "already initialized", still counted as started
        assertEquals(-9, TasApi.initialize(app, clientInfo(), 0, 5000));
    }

    @Test
    public void jobSchedulerFlagSchedulesTheServiceAtTheAgentsInterval() {
        // Flag 8 selects JobScheduler: exactly one periodic job for TasService at 15 * 60 * 1000 =
        // 900000 ms, and the choice is saved under keyJobScheduler.
        assertEquals(0, TasApi.initialize(app, clientInfo(), 8, 5000));

        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(TasService.class.getName(), jobs.get(0).getService().getClassName());
        assertEquals(15 * 60 * 1000L, jobs.get(0).getIntervalMillis());
        assertTrue(app.getSharedPreferences(atasImpl.prefsName, Context.MODE_PRIVATE).getBoolean(atasImpl.keyJobScheduler, false));
    }

    @Test
    public void callbackMapAndLoggerReachTheAgent() {
        List<String> lines = new ArrayList<>();
        Object loggerContext = new Object();
        // The lambda checks that the agent passes back the very context object given here, and
        // records each line as "function: message".
        assertEquals(0, TasApi.initializeLogger(app, (level, file, function, message, ctx) -> {
            assertSame(loggerContext, ctx);
            lines.add(function + ": " + message);
        }, loggerContext));
        Map<Integer, Object> map = new HashMap<>();
        map.put(1, (TasCallbacks.ExceptionCallbackInterface) e -> { });
        map.put(2, (TasCallbacks.OverlayFoundCallbackInterface) (type, pkg, label) -> { });

        // Two callbacks are registered, under keys 1 and 2, and the agent afterwards is expected
        // to report a status count of 2.
        assertEquals(0, TasApi.initializeWithCallbackMap(app, clientInfo(), 0x40, map, 5000));

        assertEquals(2, TasApi2.getStatusCount());
        // The logger was installed before the agent started, so the start line from take_start is
        // already in the list; the list itself is the failure message.
        assertTrue(lines.toString(), lines.contains("take_start: agent started"));
        // flag 0x40 turns automatic start off: the service is stopped instead
        assertEquals(TasService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void initLoggerRegistersTheLoggerWithItsItem() {
        List<String> lines = new ArrayList<>();
        Object loggerItem = new Object();
        // Binding the logger is expected to emit exactly one line, with the item passed here as
        // the context.
        assertEquals(0, atasImpl.initLogger(app, (level, file, function, message, ctx) -> {
            assertSame(loggerItem, ctx);
            lines.add(function + ": " + message);
        }, loggerItem));

        assertEquals(Collections.singletonList("bind_logger: logger bound"), lines);
    }

    @Test
    public void callbackResultFlagsReachTheAgentUnderKey1() {
        // The sixth argument, 6, is the callback result flags, which queryIntValue(1) reads back
        // from the agent.
        assertEquals(0, atasImpl.initializeWithFlags(app, clientInfo(), 0, false, null, 6, 5000));

        assertEquals(6, TasApi2.queryIntValue(1));
    }

    @Test
    public void blockedAbiAndMissingClientInfoGiveTheCodesErrors() {
        String[] abis = Build.SUPPORTED_ABIS;
        // SUPPORTED_ABIS is swapped for a single entry from StringTable.BLOCKED_ABI, and the
        // finally block restores it so later tests see the real list.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[] {StringTable.BLOCKED_ABI.get()});
        try {
            assertEquals(-10, TasApi.initialize(app, clientInfo(), 0, 5000));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", abis);
        }
        // A null client info and a null logger both give -3.
        assertEquals(-3, TasApi.initialize(app, null, 0, 5000));
        assertEquals(-3, TasApi.initializeLogger(app, null, null));
    }
}

/*
 * Starts the framework against a LocalServer with FabricRoutes installed, after pointing the
 * settings URL in the app's manifest metadata at that server. RecordingKit records its lifecycle
 * in events: onPreExecute decides whether the kit runs, doInBackground waits for loaded settings
 * and records the app status, and onPostExecute records the result. The start helper collects
 * InitializationCallback results and blocks until the expected number has arrived, because results
 * come back asynchronously. Tests check the app's status and URL afterwards, a version change on a
 * second start, and a kit cancelled by unmet prerequisites.
 */
package io.fabric.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.crashlytics.android.KitServer;

import io.fabric.sdk.android.services.settings.Settings;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.FabricRoutes;
import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import strings.StringTable;

/** The framework's start: the onboarding kit m against the local settings server, then a kit. */
@RunWith(RobolectricTestRunner.class)
public class FabricStartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Thread-safe, because the kit adds events from background work while the test thread reads
     * them.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private LocalServer server;
    private PackageInfo packageInfo;

    /** A kit that records its steps and reads the settings that m loaded. */
    class RecordingKit extends Kit<String> {
        private final boolean prerequisitesMet;

        RecordingKit(boolean prerequisitesMet) {
            this.prerequisitesMet = prerequisitesMet;
        }

        @Override
        protected boolean onPreExecute() {
            events.add("onPreExecute");
            // Returning false cancels the kit, so doInBackground and onPostExecute never record,
            // as the last test checks.
            return prerequisitesMet;
        }

        @Override
        protected String doInBackground() {
            // awaitSettingsData blocks until settings are loaded, so the status recorded is the
            // one the server holds after onboarding.
            events.add("doInBackground " + Settings.getInstance().awaitSettingsData().app.status);
            return "done";
        }

        @Override
        protected void onPostExecute(String result) {
            events.add("onPostExecute " + result);
        }

        @Override
        public String getVersion() {
            return "1.0";
        }

        @Override
        public String getIdentifier() {
            return "recording";
        }
    }

    @Before
    public void pointSettingsAtServer() throws Exception {
        server = LocalServer.create(0).start();
        FabricRoutes.install(server);
        packageInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // metaData can be null on the package info, so a Bundle is created before the server URL
        // is stored under the settings key.
        if (packageInfo.applicationInfo.metaData == null) {
            packageInfo.applicationInfo.metaData = new Bundle();
        }
        packageInfo.applicationInfo.metaData.putString(StringTable.get(4045), server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * results is how many callbacks to wait for: the framework's success plus the kit's result or
     * failure, two in every test.
     */
    private List<Object> start(int results, boolean prerequisitesMet) throws InterruptedException {
        List<Object> callbackResults = new CopyOnWriteArrayList<>();
        Fabric.start(app, new InitializationCallback<Object>() {
            @Override
            public void success(Object result) {
                callbackResults.add(result);
            }

            @Override
            public void failure(Exception exception) {
                callbackResults.add(exception);
            }
        }, new RecordingKit(prerequisitesMet));
        // Blocks until the callbacks have arrived, so the assertions run only after both the
        // framework and the kit have reported.
        KitServer.await(() -> callbackResults.size() >= results);
        return callbackResults;
    }

    @Test
    public void onboardingCreatesTheAppThenTheKitRuns() throws Exception {
        List<Object> results = start(2, true);

        // m found the app unknown, created it, and fetched settings again: now active.
        assertEquals(2, results.size());
        // Checked as a set of values, with no order between the framework's TRUE and the kit's
        // "done".
        assertTrue(results.containsAll(List.of(Boolean.TRUE, "done")));
        assertEquals("activated", Settings.getInstance().awaitSettingsData().app.status);
        assertEquals(server.url() + "/kits/apps", Settings.getInstance().awaitSettingsData().app.url);
        assertEquals(List.of("onPreExecute", "doInBackground activated", "onPostExecute done"), events);
    }

    @Test
    public void aChangedVersionUpdatesTheApp() throws Exception {
        start(2, true);
        // Raising versionCode makes the second start see a different build from the one the server
        // knows.
        packageInfo.versionCode = 2;

        start(2, true);

        // The second start saw update_required and sent version 2 to the server.
        try (InputStream in = new URL(server.url() + "/kits/settings?app_id=" + app.getPackageName()
                + "&build_version=2").openStream()) {
            JSONObject settings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // The settings for build 2 are expected to show that nested flag as false, so the
            // update reached the server.
            assertFalse(settings.getJSONObject(StringTable.get(5974)).getBoolean(StringTable.get(5926)));
        }
    }

    @Test
    public void unmetPrerequisitesCancelTheKit() throws Exception {
        List<Object> results = start(2, false);

        assertTrue(results.contains(Boolean.TRUE));
        // The framework still succeeds, while the kit's cancellation arrives as an
        // InitializationException.
        assertTrue(results.stream().anyMatch(result -> result instanceof InitializationException));
        assertEquals(List.of("onPreExecute"), events);
    }
}

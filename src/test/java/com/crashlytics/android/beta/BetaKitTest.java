/*
 * Starts the crash SDK through its init provider, waits for a log line under the tag of entry
 * 3868, and checks that the loaded settings point the update url at the server's /kits/beta path.
 * It then builds BetaProperties from four string-table keys and sets up the initializer the kit
 * returns with real collaborators. Starting an activity makes that initializer run its check.
 * Last, it fetches build info straight through BetaInfoRequest and BetaInfoParser and checks each
 * parsed field against the values it sent.
 */
package com.crashlytics.android.beta;

import static com.crashlytics.android.KitServer.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.crashlytics.android.CrashlyticsInitProvider;
import com.crashlytics.android.KitServer;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import io.fabric.sdk.android.services.settings.Settings;

import strings.StringTable;

/** The update check: BetaKit as the app starts it, then the check its initializer runs. */
@RunWith(RobolectricTestRunner.class)
public class BetaKitTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private KitServer server;

    @Before
    public void startServer() throws Exception {
        // A new KitServer for each test, so each test's settings and requests go to a server of
        // its own.
        server = new KitServer();
    }

    @After
    public void stopServer() {
        // Runs after every test, even a failed one, so no server outlives its test.
        server.stop();
    }

    @Test
    public void theUpdateCheckAsksTheServerAndParsesItsAnswer() throws Exception {
        Robolectric.setupContentProvider(CrashlyticsInitProvider.class);
        // The kit's own start stops at its build-properties asset, whose name is hidden (entry 3861).
        await(() -> !ShadowLog.getLogsForTag(StringTable.get(3868)).isEmpty());
        BetaKit kit = io.fabric.sdk.android.Fabric.getKit(BetaKit.class);
        // The update section of the loaded settings; its url is what the later direct request is
        // sent to.
        io.fabric.sdk.android.services.settings.UpdateSettings update = Settings.getInstance().awaitSettingsData().update;
        assertEquals(server.url() + "/kits/beta", update.url);

        // Sets the four values BetaProperties reads, under entries 3830 to 3833; three of them
        // (key-1, 1.2, build-9) come back in the fetched info.
        Properties values = new Properties();
        values.setProperty(StringTable.get(3830), "key-1");
        values.setProperty(StringTable.get(3831), "1.2");
        values.setProperty(StringTable.get(3832), "build-9");
        values.setProperty(StringTable.get(3833), "instance-1");
        BetaProperties properties = BetaProperties.fromProperties(values);

        // The initializer the kit picks checks once an activity starts.
        BetaInitializable initializer = kit.createInitializer(35, app);
        // Every collaborator is passed in explicitly: a real id manager, preferences store, clock
        // and HTTP factory.
        initializer.setup(app, kit, new io.fabric.sdk.android.services.common.IdManager(app), update, properties,
                new io.fabric.sdk.android.services.persistence.SharedPreferencesStore(kit), new io.fabric.sdk.android.services.common.SystemTimeClock(), new io.fabric.sdk.android.services.network.DefaultHttpRequestFactory());
        Robolectric.buildActivity(Activity.class).setup();
        // A log under the tag of entry 3497 is taken as the sign that the check ran.
        await(() -> !ShadowLog.getLogsForTag(StringTable.get(3497)).isEmpty());

        // A second request, made directly, to the same update url with device-1 and instance-1;
        // updateUrl is expected to be that url plus /builds/ plus the build id, here build-9.
        BetaInfo info = new BetaInfoRequest(kit, kit.getProtocolAndHostOverride(), update.url, new io.fabric.sdk.android.services.network.DefaultHttpRequestFactory(), new BetaInfoParser())
                .fetch("device-1", "instance-1", properties);
        assertEquals("build-9", info.id);
        assertEquals("current", info.status);
        assertEquals("1.2", info.displayVersion);
        assertEquals("key-1", info.identifier);
        assertEquals(server.url() + "/kits/beta/builds/build-9", info.updateUrl);
    }
}

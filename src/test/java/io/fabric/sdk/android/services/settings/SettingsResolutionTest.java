/*
 * The tests check which source supplies the settings: a cached file, the local server, or an
 * expired cache used as a fallback. Before each test, a server with the settings routes is started
 * and a build_id metadata entry is put on the app's package info. A test may then write a cache
 * file and a build hash into the kit's storage. It calls resolve, which initializes the shared
 * Settings singleton against the server URL and waits for the loaded data. Where the test stops
 * the server before resolving, any fetch must fail, which shows the result came from the cache.
 */
package io.fabric.sdk.android.services.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.io.File;
import java.io.FileWriter;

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

/**
 * Settings resolution (DefaultSettingsResolver through Settings): valid cache, fetch when skipped or
 * expired, expired fallback.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsResolutionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    /**
     * A minimal kit; its class name also names the preferences file that cache() writes and the
     * skip test clears, and KitFileStore uses it to find the files directory.
     */
    private final io.fabric.sdk.android.Kit<Void> kit = new io.fabric.sdk.android.Kit<Void>() {
        @Override
        protected Void doInBackground() {
            return null;
        }

        @Override
        public String getVersion() {
            return "1.0";
        }

        @Override
        public String getIdentifier() {
            return "settings";
        }

        @Override
        public Context getContext() {
            return app;
        }
    };

    @Before
    public void startServer() throws Exception {
        server = LocalServer.create(0).start();
        FabricRoutes.install(server);
        // The build id that CommonUtils.getBuildId reads comes from this metadata, and cache()
        // stores a hash of it beside the cache file.
        PackageInfo packageInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        packageInfo.applicationInfo.metaData = new Bundle();
        packageInfo.applicationInfo.metaData.putString("build_id", "build-1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private SettingsData resolve(String urlOverride) {
        // Initialization must come before loadSettingsData; awaitSettingsData then hands back the
        // data that the load produced.
        Settings.getInstance().initialize(kit, new io.fabric.sdk.android.services.common.IdManager(app), new io.fabric.sdk.android.services.network.DefaultHttpRequestFactory(), "1", "1.0", urlOverride).loadSettingsData();
        return Settings.getInstance().awaitSettingsData();
    }

    /** A cached settings file as the code reads it, for this build, expiring at expiresAt. */
    private void cache(String status, long expiresAt) throws Exception {
        JSONObject appSettings = new JSONObject();
        // Five app-settings entries first get a placeholder value, then one of them is overwritten
        // with the status that the tests assert on.
        for (int key = 5921; key <= 5925; key++) {
            appSettings.put(StringTable.get(key), "cached");
        }
        appSettings.put(StringTable.get(5922), status);
        // Two top-level entries both take expiresAt, so a past value makes the cache expired and a
        // future value leaves it valid.
        JSONObject settings = new JSONObject().put(StringTable.get(5974), appSettings)
                .put(StringTable.get(5919), expiresAt).put(StringTable.get(5920), expiresAt);
        for (int section = 5975; section <= 5979; section++) {
            settings.put(StringTable.get(section), new JSONObject());
        }
        try (FileWriter writer = new FileWriter(new File(new io.fabric.sdk.android.services.persistence.KitFileStore(kit).getFilesDir(), StringTable.get(6096)))) {
            writer.write(settings.toString());
        }
        // Stores the SHA-1 hex of the current build id in the kit's preferences; the skip test
        // shows that without it the cache is treated as belonging to another build.
        app.getSharedPreferences(kit.getClass().getName(), Context.MODE_PRIVATE).edit()
                .putString(StringTable.get(6000), io.fabric.sdk.android.services.common.CommonUtils.sha1HexOfParts(io.fabric.sdk.android.services.common.CommonUtils.getBuildId(app))).commit();
    }

    @Test
    public void validCacheIsUsedWithoutFetching() throws Exception {
        cache("from cache", System.currentTimeMillis() + 60000);
        // With the server stopped, a fetch could not succeed, so "from cache" shows that the valid
        // cache was used without any request.
        server.stop();

        assertEquals("from cache", resolve(server.url()).app.status);
    }

    @Test
    public void cacheOfAnotherBuildIsSkippedAndFetched() throws Exception {
        cache("from cache", System.currentTimeMillis() + 60000);
        // Clearing the preferences removes the stored build hash, so the otherwise valid cache no
        // longer matches this build and a fetch is made.
        app.getSharedPreferences(kit.getClass().getName(), Context.MODE_PRIVATE).edit().clear().commit();

        assertEquals(StringTable.get(4032), resolve(server.url()).app.status);
    }

    @Test
    public void expiredCacheIsFetchedAgainAndTheAnswerCached() throws Exception {
        // An expiry one millisecond in the past marks the cache as expired while keeping the rest
        // of the file well formed.
        cache("from cache", System.currentTimeMillis() - 1);

        SettingsData settings = resolve(server.url());

        // The server doesn't know the app yet.
        assertEquals(StringTable.get(4032), settings.app.status);
        assertEquals(server.url() + "/kits/apps", settings.app.url);
        // The fetched answer is written to a file in the kit's files directory, under a different
        // table name from the one that cache() wrote.
        assertTrue(new File(new io.fabric.sdk.android.services.persistence.KitFileStore(kit).getFilesDir(), StringTable.get(6107)).exists());
    }

    @Test
    public void expiredCacheIsTheFallbackWhenTheFetchFails() throws Exception {
        cache("from cache", System.currentTimeMillis() - 1);
        // The fetch fails against the stopped server, so the expired cache is returned instead of
        // an error.
        server.stop();

        assertEquals("from cache", resolve(server.url()).app.status);
    }
}

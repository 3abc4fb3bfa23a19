/*
 * Holds one process-wide SettingsData that every caller reaches through getInstance. initialize
 * must run first: it builds a SettingsRequest from the kit and IdManager, then wires a
 * DefaultSettingsResolver with the system clock, the JSON parser, the file cache and the HTTP
 * fetcher. Each load stores whatever the resolver returns, null included, and releases a one-shot
 * latch. awaitSettingsData therefore blocks only until the first load has finished, whether or not
 * it succeeded.
 */
package io.fabric.sdk.android.services.settings;

import java.util.concurrent.CountDownLatch;

/**
 * The settings of the running app, one for all kits: initialize(kit, ...) sets up how they are
 * resolved, loadSettingsData() loads them, loadSettingsSkippingCache() fetches them again,
 * awaitSettingsData() waits until they are loaded.
 */
public class Settings {
    static final String SETTINGS_PATH = "/kits/settings";
    private static final Settings INSTANCE = new Settings();
    private volatile SettingsData settingsData;
    private volatile SettingsResolver resolver;
    /**
     * With a count of one, the first load releases all waiters for good; later loads replace the
     * data without blocking anyone.
     */
    private final CountDownLatch settingsLoaded = new CountDownLatch(1);

    public static Settings getInstance() {
        return INSTANCE;
    }

    public synchronized Settings initialize(io.fabric.sdk.android.Kit kit, io.fabric.sdk.android.services.common.IdManager idManager,
                            io.fabric.sdk.android.services.network.HttpRequestFactory requestFactory, String buildVersion, String displayVersion,
                            String urlOverride) {
        String instanceId = io.fabric.sdk.android.services.common.CommonUtils.sha1HexOfParts(new String[] {
                io.fabric.sdk.android.services.common.CommonUtils.getBuildId(kit.getContext())
        });
        SettingsRequest request = new SettingsRequest(new io.fabric.sdk.android.services.common.ApiKey().getValue(kit.getContext()), idManager.getAppIdentifier(), buildVersion, displayVersion,
                instanceId, io.fabric.sdk.android.services.common.InstallSource.fromInstallerPackage(idManager.getInstallerPackageName()).getId());
        this.resolver = new DefaultSettingsResolver(kit, request, new io.fabric.sdk.android.services.common.SystemTimeClock(), new SettingsJsonParser(), new FileSettingsCache(kit),
                new HttpSettingsFetcher(kit, urlOverride, SETTINGS_PATH, requestFactory));
        return this;
    }

    public boolean loadSettingsData() {
        // Throws NullPointerException if initialize has not run, since resolver is still null.
        return setSettingsData(resolver.resolve());
    }

    public boolean loadSettingsSkippingCache() {
        return setSettingsData(resolver.resolve(SettingsCacheBehavior.SKIP_CACHE_LOOKUP));
    }

    private boolean setSettingsData(SettingsData settings) {
        settingsData = settings;
        settingsLoaded.countDown();
        return settings != null;
    }

    public SettingsData awaitSettingsData() {
        try {
            settingsLoaded.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early; the interrupt flag is restored and the current
            // value, possibly null, is returned.
            Thread.currentThread().interrupt();
        }
        return settingsData;
    }
}

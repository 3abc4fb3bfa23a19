/*
 * Produces SettingsData for a kit by combining a SettingsCache, a SettingsFetcher and a
 * SettingsParser, with a Clock deciding cache expiry. A build instance id, derived from the app's
 * build id, is kept in the kit's shared preferences and compared on each resolve; a mismatch or a
 * debuggable build bypasses the cache. After each successful fetch the raw JSON is written to the
 * cache and the current id is stored, so later calls can use the cache again until the build
 * changes. Failures are logged and produce a null result rather than an exception.
 */
package io.fabric.sdk.android.services.settings;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import org.json.JSONObject;

import strings.StringTable;

/**
 * Settings are resolved in this order: unexpired cache, then a network fetch, then cache
 * regardless of expiry.
 */
class DefaultSettingsResolver implements SettingsResolver {

    private final io.fabric.sdk.android.services.common.Clock clock;
    private final SettingsParser parser;
    private final SettingsCache cache;
    private final io.fabric.sdk.android.services.persistence.PreferenceStore preferenceStore;
    private final SettingsRequest request;
    private final io.fabric.sdk.android.Kit kit;
    private final SettingsFetcher fetcher;

    public DefaultSettingsResolver(
            io.fabric.sdk.android.Kit kit,
            SettingsRequest settingsRequest,
            io.fabric.sdk.android.services.common.Clock clock,
            SettingsParser settingsParser,
            SettingsCache cache,
            SettingsFetcher settingsFetcher) {
        this.kit = kit;
        this.request = settingsRequest;
        this.clock = clock;
        this.parser = settingsParser;
        this.cache = cache;
        this.fetcher = settingsFetcher;
        // Uses the deprecated Kit constructor, so these preferences live in a file named after the
        // kit's class.
        this.preferenceStore = new io.fabric.sdk.android.services.persistence.SharedPreferencesStore(this.kit);
    }

    @Override
    public SettingsData resolve() {
        // USE_CACHE is neither SKIP_CACHE_LOOKUP nor IGNORE_CACHE_EXPIRATION, so an expired cache
        // entry is rejected and a fetch follows.
        return resolve(SettingsCacheBehavior.USE_CACHE);
    }

    @Override
    public SettingsData resolve(SettingsCacheBehavior policy) {

        SettingsData settings = null;

        try {

            // The cache is skipped when Fabric.isDebuggable() is true, or when the value read by
            // getStoredBuildInstanceId() differs from getBuildInstanceId(). In either case a fetch
            // is forced.
            if (!io.fabric.sdk.android.Fabric.isDebuggable() && !buildInstanceIdChanged()) {
                settings = loadCachedSettings(policy);
            }

            if (settings == null) {
                // Reached when the cache was skipped, empty, unreadable or expired; a null result
                // from the fetcher leaves settings null.
                final JSONObject settingsJson = this.fetcher.fetch(this.request);
                if (settingsJson != null) {
                    settings = this.parser.parse(this.clock, settingsJson);
                    // The fetched JSON is cached with settings.expiresAtMillis before the
                    // identifier is recorded. If parsing throws, neither step runs.
                    this.cache.write(settings.expiresAtMillis, settingsJson);
                    logSettings(settingsJson, StringTable.get(5996));
                    storeBuildInstanceId(getBuildInstanceId());
                }
            }

            if (settings == null) {
                // If the fetch yields nothing, a cached copy is accepted even when expired.
                settings = loadCachedSettings(SettingsCacheBehavior.IGNORE_CACHE_EXPIRATION);
            }
        } catch (Exception e) {
            // Any exception above ends the attempt: later steps are skipped and whatever settings
            // held at that point is returned, possibly null.
            io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(5997), StringTable.get(5998), e);
        }

        return settings;
    }

    private SettingsData loadCachedSettings(SettingsCacheBehavior policy) {
        SettingsData cachedSettings = null;
        try {
            // SKIP_CACHE_LOOKUP returns null without reading the cache.
            if (!SettingsCacheBehavior.SKIP_CACHE_LOOKUP.equals(policy)) {
                final JSONObject cachedSettingsData = this.cache.read();
                // A null read, such as FileSettingsCache gives for a missing or unreadable file,
                // is logged and yields null.
                if (cachedSettingsData != null) {
                    final SettingsData parsedCachedSettings =
                            this.parser.parse(this.clock, cachedSettingsData);
                    if (parsedCachedSettings != null) {
                        logSettings(cachedSettingsData, StringTable.get(5985));
                        // Expiry is judged against the injected clock's time, the same clock the
                        // parser was given.
                        final long now = this.clock.currentTimeMillis();
                        // A cached copy for which isExpired(now) is true is rejected, unless the
                        // policy is IGNORE_CACHE_EXPIRATION.
                        if (!SettingsCacheBehavior.IGNORE_CACHE_EXPIRATION.equals(policy)
                                && parsedCachedSettings.isExpired(now)) {
                            io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(5986), StringTable.get(5987));
                        } else {
                            cachedSettings = parsedCachedSettings;
                            io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(5988), StringTable.get(5989));
                        }
                    } else {
                        io.fabric.sdk.android.Fabric.getLogger()
                                .error(StringTable.get(5990), StringTable.get(5991), null);
                    }
                } else {
                    io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(5992), StringTable.get(5993));
                }
            }
        } catch (Exception e) {
            // Read or parse errors are logged and treated as no cached settings, so the caller
            // falls through to its next source.
            io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(5994), StringTable.get(5995), e);
        }

        return cachedSettings;
    }

    private void logSettings(JSONObject json, String tag) {
        io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(5984), tag + json.toString());
    }

    String getBuildInstanceId() {
        // Derives the id by passing the build id from the kit's context, as a one-element array,
        // to CommonUtils.sha1HexOfParts.
        return io.fabric.sdk.android.services.common.CommonUtils.sha1HexOfParts(new String[] {
                io.fabric.sdk.android.services.common.CommonUtils.getBuildId(this.kit.getContext())
        });
    }

    String getStoredBuildInstanceId() {
        // Falls back to the default from the string table when nothing has been stored, so a first
        // run compares that default with the current id.
        return this.preferenceStore.get()
                .getString(StringTable.get(6000), StringTable.get(6001));
    }

    @SuppressLint("CommitPrefEdits")
    boolean storeBuildInstanceId(String instanceId) {
        final SharedPreferences.Editor editor = this.preferenceStore.edit();
        editor.putString(StringTable.get(5999), instanceId);
        // With apply(), this returns true before the value is written to disk.
        return this.preferenceStore.save(editor);
    }

    /**
     * True forces resolve past the cache; storing the current id after a fetch makes this false
     * again until the build id changes.
     */
    boolean buildInstanceIdChanged() {
        return !getStoredBuildInstanceId().equals(getBuildInstanceId());
    }
}

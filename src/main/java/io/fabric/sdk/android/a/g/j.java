package io.fabric.sdk.android.a.g;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import org.json.JSONObject;

import strings.StringTable;

/**
 * Settings are resolved in this order: unexpired cache, then a network fetch, then cache
 * regardless of expiry.
 */
class j implements s {

    private final io.fabric.sdk.android.services.common.Clock c_3;
    private final v b;
    private final g d;
    private final io.fabric.sdk.android.services.persistence.PreferenceStore g;
    private final w a;
    private final io.fabric.sdk.android.i f;
    private final x e;

    public j(
            io.fabric.sdk.android.i kit,
            w settingsRequest,
            io.fabric.sdk.android.services.common.Clock clock,
            v settingsParser,
            g cache,
            x settingsFetcher) {
        this.f = kit;
        this.a = settingsRequest;
        this.c_3 = clock;
        this.b = settingsParser;
        this.d = cache;
        this.e = settingsFetcher;
        this.g = new io.fabric.sdk.android.services.persistence.SharedPreferencesStore(this.f);
    }

    @Override
    public t a() {
        return a(r.USE_CACHE);
    }

    @Override
    public t a(r policy) {

        t settings = null;

        try {

            // The cache is skipped when c.i() is true, or when the value read by c() differs from
            // b(). In either case a fetch is forced.
            if (!io.fabric.sdk.android.c.i() && !d()) {
                settings = b(policy);
            }

            if (settings == null) {
                final JSONObject settingsJson = this.e.a(this.a);
                if (settingsJson != null) {
                    settings = this.b.a(this.c_3, settingsJson);
                    // The fetched JSON is cached with settings.g before the identifier is
                    // recorded. If parsing throws, neither step runs.
                    this.d.a(settings.g, settingsJson);
                    a(settingsJson, StringTable.get(5996));
                    final String buildInstanceIdentifier = b();
                    a(buildInstanceIdentifier);
                }
            }

            if (settings == null) {
                // If the fetch yields nothing, a cached copy is accepted even when expired.
                settings = b(r.IGNORE_CACHE_EXPIRATION);
            }
        } catch (Exception e) {
            io.fabric.sdk.android.c.h().e(StringTable.get(5997), StringTable.get(5998), e);
        }

        return settings;
    }

    private t b(r policy) {
        t cachedSettings = null;
        try {
            // SKIP_CACHE_LOOKUP returns null without reading the cache.
            if (!r.SKIP_CACHE_LOOKUP.equals(policy)) {
                final JSONObject cachedSettingsData = this.d.a();
                if (cachedSettingsData != null) {
                    final t parsedCachedSettings =
                            this.b.a(this.c_3, cachedSettingsData);
                    if (parsedCachedSettings != null) {
                        a(cachedSettingsData, StringTable.get(5985));
                        final long now = this.c_3.currentTimeMillis();
                        // A cached copy for which a(now) is true is rejected, unless the policy is
                        // IGNORE_CACHE_EXPIRATION.
                        if (!r.IGNORE_CACHE_EXPIRATION.equals(policy)
                                && parsedCachedSettings.a(now)) {
                            io.fabric.sdk.android.c.h().a(StringTable.get(5986), StringTable.get(5987));
                        } else {
                            cachedSettings = parsedCachedSettings;
                            io.fabric.sdk.android.c.h().a(StringTable.get(5988), StringTable.get(5989));
                        }
                    } else {
                        io.fabric.sdk.android.c.h()
                                .e(StringTable.get(5990), StringTable.get(5991), null);
                    }
                } else {
                    io.fabric.sdk.android.c.h().a(StringTable.get(5992), StringTable.get(5993));
                }
            }
        } catch (Exception e) {
            io.fabric.sdk.android.c.h().e(StringTable.get(5994), StringTable.get(5995), e);
        }

        return cachedSettings;
    }

    private void a(JSONObject json, String tag) {
        io.fabric.sdk.android.c.h().a(StringTable.get(5984), tag + json.toString());
    }

    String b() {
        return io.fabric.sdk.android.services.common.CommonUtils.sha1HexOfParts(new String[] {
                io.fabric.sdk.android.services.common.CommonUtils.getBuildId(this.f.r())
        });
    }

    String c() {
        return this.g.get()
                .getString(StringTable.get(6000), StringTable.get(6001));
    }

    @SuppressLint("CommitPrefEdits")
    boolean a(String instanceId) {
        final SharedPreferences.Editor editor = this.g.edit();
        editor.putString(StringTable.get(5999), instanceId);
        // With apply(), this returns true before the value is written to disk.
        return this.g.save(editor);
    }

    boolean d() {
        return !c().equals(b());
    }
}

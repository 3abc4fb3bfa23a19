/*
 * Immutable snapshot of every settings section plus its expiry, version and cache duration, as
 * SettingsJsonParser builds it. isExpired compares the stored expiry with a time the caller
 * supplies.
 */
package io.fabric.sdk.android.services.settings;

/**
 * All settings: app, reports, prompt, features, analytics, update check; when they expire (ms),
 * their version, their cache time (s).
 */
public class SettingsData {
    public final AppSettings app;
    public final ReportSettings reports;
    public final PromptSettings prompt;
    public final FeatureSettings features;
    public final AnalyticsSettings analytics;
    public final UpdateSettings update;
    public final long expiresAtMillis;
    public final int settingsVersion;
    public final int cacheDuration;

    public SettingsData(long expiresAt, AppSettings app, ReportSettings reports, PromptSettings prompt, FeatureSettings features, AnalyticsSettings analytics, UpdateSettings update, int version, int cacheDuration) {
        this.expiresAtMillis = expiresAt;
        this.app = app;
        this.reports = reports;
        this.prompt = prompt;
        this.features = features;
        this.analytics = analytics;
        this.update = update;
        this.settingsVersion = version;
        this.cacheDuration = cacheDuration;
    }

    /**
     * Only a strictly earlier expiry counts as expired. With expiresAtMillis 4,600,000, a now of
     * 4,600,000 gives false and 4,600,001 gives true.
     */
    public boolean isExpired(long now) {
        return expiresAtMillis < now;
    }
}

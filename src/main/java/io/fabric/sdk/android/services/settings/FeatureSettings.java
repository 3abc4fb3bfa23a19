/*
 * Immutable holder for five boolean feature flags, each set once in the constructor and read
 * directly as public fields.
 */
package io.fabric.sdk.android.services.settings;

/**
 * Feature switches; b is read by no code here.
 */
public class FeatureSettings {
    public final boolean promptEnabled;
    public final boolean b;
    public final boolean collectReports;
    public final boolean collectAnalytics;
    public final boolean crashAnalyticsEnabled;

    /**
     * Arguments are positional and all booleans, so swapping two still compiles; keep the
     * declaration order.
     */
    public FeatureSettings(boolean promptEnabled, boolean b, boolean collectReports, boolean collectAnalytics, boolean crashAnalyticsEnabled) {
        this.promptEnabled = promptEnabled;
        this.b = b;
        this.collectReports = collectReports;
        this.collectAnalytics = collectAnalytics;
        this.crashAnalyticsEnabled = crashAnalyticsEnabled;
    }
}

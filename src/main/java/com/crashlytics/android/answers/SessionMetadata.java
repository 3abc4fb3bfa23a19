/*
 * Holds twelve values as public final fields, set once by the package-private constructor; the
 * class is final, so it cannot be extended.
 */
package com.crashlytics.android.answers;

/**
 * The device and app data written with every event, in SessionMetadataCollector's order.
 */
final class SessionMetadata {
    public final String appIdentifier;
    public final String executionId;
    public final String installationId;
    public final String androidId;
    public final String advertisingId;
    /**
     * The only boxed Boolean; unlike a primitive, it can hold null.
     */
    public final Boolean limitAdTrackingEnabled;
    public final String betaDeviceToken;
    public final String buildId;
    public final String deviceModel;
    public final String osVersion;
    public final String appVersionCode;
    public final String appVersionName;

    /**
     * Stores each argument as given, with no null or format checks. Eleven parameters are Strings,
     * so arguments in the wrong position still compile, and call sites must follow this exact
     * order.
     */
    SessionMetadata(String appIdentifier, String executionId, String installationId, String androidId, String advertisingId, Boolean limitAdTrackingEnabled, String betaDeviceToken, String buildId, String deviceModel, String osVersion, String appVersionCode, String appVersionName) {
        this.appIdentifier = appIdentifier;
        this.executionId = executionId;
        this.installationId = installationId;
        this.androidId = androidId;
        this.advertisingId = advertisingId;
        this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        this.betaDeviceToken = betaDeviceToken;
        this.buildId = buildId;
        this.deviceModel = deviceModel;
        this.osVersion = osVersion;
        this.appVersionCode = appVersionCode;
        this.appVersionName = appVersionName;
    }
}

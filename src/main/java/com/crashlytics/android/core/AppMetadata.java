package com.crashlytics.android.core;

import android.content.Context;

import yxoteagt.B;

/**
 * Each value comes first from a context lookup by name. It falls back to the app settings field
 * when that lookup is null or empty.
 */
class AppMetadata {

    private final Context context;
    private final io.fabric.sdk.android.a.g.o appSettings;

    public AppMetadata(Context context, io.fabric.sdk.android.a.g.o appSettings) {
        this.context = context;
        this.appSettings = appSettings;
    }

    public String getAppIdentifier() {
        return resolveValue(B.a(1897), appSettings.a);
    }

    public String getVersionCode() {
        return resolveValue(B.a(1898), appSettings.b);
    }

    public String getVersionName() {
        return resolveValue(B.a(1899), appSettings.c);
    }

    public String getInstallId() {
        return resolveValue(B.a(1900), appSettings.g);
    }

    public String getBuildId() {
        return resolveValue(B.a(1901), appSettings.e);
    }

    private String resolveValue(String name, String valueSetting) {
        return fallbackIfEmpty(io.fabric.sdk.android.services.common.CommonUtils.getMetaDataString(context, name), valueSetting);
    }

    private String fallbackIfEmpty(String value, String fallBack) {
        return isEmpty(value) ? fallBack : value;
    }

    /**
     * Null and zero length count as empty. A whitespace-only string does not.
     */
    private boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}

package com.crashlytics.android.core;

import android.content.Context;

import yxoteagt.B;

/**
 * Each value comes first from a context lookup by name. It falls back to the app settings field
 * when that lookup is null or empty.
 */
class AppMetadata {

    private final Context context;
    private final io.fabric.sdk.android.services.settings.PromptSettings appSettings;

    public AppMetadata(Context context, io.fabric.sdk.android.services.settings.PromptSettings appSettings) {
        this.context = context;
        this.appSettings = appSettings;
    }

    public String getAppIdentifier() {
        return resolveValue(B.a(1897), appSettings.title);
    }

    public String getVersionCode() {
        return resolveValue(B.a(1898), appSettings.message);
    }

    public String getVersionName() {
        return resolveValue(B.a(1899), appSettings.sendButtonTitle);
    }

    public String getInstallId() {
        return resolveValue(B.a(1900), appSettings.cancelButtonTitle);
    }

    public String getBuildId() {
        return resolveValue(B.a(1901), appSettings.alwaysSendButtonTitle);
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

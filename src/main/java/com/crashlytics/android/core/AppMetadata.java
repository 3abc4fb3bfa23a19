/*
 * Resolves the five texts of a prompt. Each getter reads a string from the context's meta-data
 * under its own key through CommonUtils.getMetaDataString, and uses the matching PromptSettings
 * field only when that string is null or empty.
 */
package com.crashlytics.android.core;

import android.content.Context;

import yxoteagt.B;

class AppMetadata {

    private final Context context;
    private final io.fabric.sdk.android.services.settings.PromptSettings promptSettings;

    public AppMetadata(Context context, io.fabric.sdk.android.services.settings.PromptSettings promptSettings) {
        this.context = context;
        this.promptSettings = promptSettings;
    }

    public String getTitle() {
        return resolveValue(B.a(1897), promptSettings.title);
    }

    public String getMessage() {
        return resolveValue(B.a(1898), promptSettings.message);
    }

    public String getSendButtonTitle() {
        return resolveValue(B.a(1899), promptSettings.sendButtonTitle);
    }

    public String getCancelButtonTitle() {
        return resolveValue(B.a(1900), promptSettings.cancelButtonTitle);
    }

    public String getAlwaysSendButtonTitle() {
        return resolveValue(B.a(1901), promptSettings.alwaysSendButtonTitle);
    }

    /**
     * An empty meta-data value counts as missing, so it never hides the settings value. The
     * fallback is returned as it is, and may itself be null or empty.
     */
    private String resolveValue(String name, String valueSetting) {
        return fallbackIfEmpty(io.fabric.sdk.android.services.common.CommonUtils.getMetaDataString(context, name), valueSetting);
    }

    private String fallbackIfEmpty(String value, String fallBack) {
        return isEmpty(value) ? fallBack : value;
    }

    private boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}

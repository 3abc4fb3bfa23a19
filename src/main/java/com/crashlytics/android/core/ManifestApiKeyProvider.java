/*
 * Builds a Context for the named package and hands it to the ApiKey helper, which reads that
 * package's manifest key.
 */
package com.crashlytics.android.core;

import android.content.Context;

/**
 * The API key that the package's manifest carries, for the session's app record.
 */
class ManifestApiKeyProvider implements ApiKeyProvider {
    private final Context context;
    private final String packageName;

    ManifestApiKeyProvider(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public String getApiKey() {
        try {
            return new io.fabric.sdk.android.services.common.ApiKey().getValue(context.createPackageContext(packageName, 0));
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // A package name that cannot be resolved gives null instead of an exception.
            return null;
        }
    }
}

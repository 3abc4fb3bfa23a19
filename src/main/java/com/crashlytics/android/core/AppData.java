/*
 * Record of six final strings. create fills it from the app's own package info, the API key and
 * build id passed in, and the installer name from the IdManager.
 */
package com.crashlytics.android.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's data that reports carry: API key, build id, installer package, package name, version
 * code, version name.
 */
class AppData {
    final String apiKey;
    final String buildId;
    final String installerPackageName;
    final String packageName;
    final String versionCode;
    final String versionName;

    AppData(String apiKey, String buildId, String installerPackageName, String packageName, String versionCode, String versionName) {
        this.apiKey = apiKey;
        this.buildId = buildId;
        this.installerPackageName = installerPackageName;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    /**
     * Looks up this app's own package with no extra flags, and throws NameNotFoundException if the
     * package manager cannot find it.
     */
    static AppData create(Context context, io.fabric.sdk.android.services.common.IdManager idManager, String apiKey, String buildId) throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        // A missing versionName falls back to the version code's text: versionCode 42 with no name
        // gives "42" for both fields.
        String versionName = packageInfo.versionName == null ? String.valueOf(packageInfo.versionCode) : packageInfo.versionName;
        return new AppData(apiKey, buildId, idManager.getInstallerPackageName(), packageName, Integer.toString(packageInfo.versionCode), versionName);
    }
}

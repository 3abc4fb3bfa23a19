package com.crashlytics.android.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's data that reports carry: a API key, b build id, c installer package, d package name,
 * e version code, f version name.
 */
class a_2 {
    final String a;
    final String b;
    final String c;
    final String d;
    final String e;
    final String f;

    a_2(String apiKey, String buildId, String installerPackageName, String packageName, String versionCode, String versionName) {
        this.a = apiKey;
        this.b = buildId;
        this.c = installerPackageName;
        this.d = packageName;
        this.e = versionCode;
        this.f = versionName;
    }

    static a_2 a(Context context, io.fabric.sdk.android.services.common.IdManager idManager, String apiKey, String buildId) throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        String versionName = packageInfo.versionName == null ? String.valueOf(packageInfo.versionCode) : packageInfo.versionName;
        return new a_2(apiKey, buildId, idManager.getInstallerPackageName(), packageName, Integer.toString(packageInfo.versionCode), versionName);
    }
}

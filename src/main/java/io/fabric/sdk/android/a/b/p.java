package io.fabric.sdk.android.a.b;

import android.content.Context;
import android.provider.Settings;

import java.util.EnumMap;
import java.util.Map;

/**
 * The ids of this install: c() the app's identifier, h() the device ids, i() the installer's
 * package name.
 */
public class p {
    /** Kinds of device id. */
    public enum a_2 {
        ANDROID_ID,
        ANDROID_ADVERTISING_ID,
        FONT_TOKEN
    }

    private final Context a;

    public p(Context context) {
        this.a = context;
    }

    /** Whether user identifiers may be collected. */
    public boolean a() {
        return true;
    }

    /** The app install id: a UUID made on first use and kept in the app's preferences. */
    public synchronized String b() {
        android.content.SharedPreferences preferences = a.getSharedPreferences(p.class.getName(), Context.MODE_PRIVATE);
        String id = preferences.getString("install_id", null);
        if (id == null) {
            id = java.util.UUID.randomUUID().toString();
            preferences.edit().putString("install_id", id).apply();
        }
        return id;
    }

    public String c() {
        return a.getPackageName();
    }

    public String i() {
        return a.getPackageManager().getInstallerPackageName(a.getPackageName());
    }

    /** The device model. */
    public String d() {
        return android.os.Build.MODEL;
    }

    /** The OS version. */
    public String g() {
        return android.os.Build.VERSION.RELEASE;
    }

    /** Whether ad tracking is limited: unknown (null) with no advertising-id service. */
    public Boolean j() {
        return null;
    }

    public Map<a_2, String> h() {
        Map<a_2, String> ids = new EnumMap<>(a_2.class);
        String androidId = Settings.Secure.getString(a.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            ids.put(a_2.ANDROID_ID, androidId);
        }
        return ids;
    }
}

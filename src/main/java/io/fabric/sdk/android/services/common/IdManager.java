package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.provider.Settings;

import java.util.EnumMap;
import java.util.Map;

/**
 * The ids of this install: getAppIdentifier() the app's identifier, getDeviceIdentifiers() the
 * device ids, getInstallerPackageName() the installer's package name.
 */
public class IdManager {
    /** Kinds of device id. */
    public enum DeviceIdentifierType {
        ANDROID_ID,
        ANDROID_ADVERTISING_ID,
        FONT_TOKEN
    }

    private final Context context;

    public IdManager(Context context) {
        this.context = context;
    }

    /** Whether user identifiers may be collected. */
    public boolean canCollectUserIds() {
        return true;
    }

    /**
     * The app install id: a UUID made on first use and kept in the app's preferences, in the file
     * that has always held it.
     */
    public synchronized String getAppInstallId() {
        android.content.SharedPreferences preferences = context.getSharedPreferences("io.fabric.sdk.android.a.b.p", Context.MODE_PRIVATE);
        String id = preferences.getString("install_id", null);
        if (id == null) {
            id = java.util.UUID.randomUUID().toString();
            preferences.edit().putString("install_id", id).apply();
        }
        return id;
    }

    public String getAppIdentifier() {
        return context.getPackageName();
    }

    public String getInstallerPackageName() {
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    /** The device model. */
    public String getModelName() {
        return android.os.Build.MODEL;
    }

    /** The OS version. */
    public String getOsVersionString() {
        return android.os.Build.VERSION.RELEASE;
    }

    /** Whether ad tracking is limited: unknown (null) with no advertising-id service. */
    public Boolean isLimitAdTrackingEnabled() {
        return null;
    }

    public Map<DeviceIdentifierType, String> getDeviceIdentifiers() {
        Map<DeviceIdentifierType, String> ids = new EnumMap<>(DeviceIdentifierType.class);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            ids.put(DeviceIdentifierType.ANDROID_ID, androidId);
        }
        return ids;
    }
}

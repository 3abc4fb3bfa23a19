/*
 * init must run before getInstance, which throws otherwise; each init call replaces the instance.
 * Settings and state go to one preferences file and tokens to a second, so clearStoredTokens
 * leaves settings alone. Every write uses apply, so later reads see the value at once while the
 * disk write finishes in the background. The store also builds the application and platform JSON
 * whose hash decides when the client registers again.
 */
package com.ralsalor.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.ralsalor.common.security.DeviceIdentity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/** Persistent configuration and state of the client runtime, kept in shared preferences. */
public class ConfigStore {
    private static final String SERVER_URL = "serverUrl";
    private static final String TIME_OFFSET = "timeOffset";
    private static final String SUPPORTED_LOCALES = "supportedLocales";
    private static final String CHECKSUM_EXCLUDED_FILES = "checksumExcludedFiles";
    private static final String INITIALIZED = "initialized";
    private static final String PUBLIC_KEY = "publicKey";
    private static final String CHECKSUM = "checksum";
    private static final String INSTALLED = "installed";
    private static final String VERIFIED = "verified";
    private static final String VERSION = "version";
    /**
     * Null until the first init, and replaced by each later one.
     */
    private static ConfigStore instance;

    private final Context context;
    private final SharedPreferences values;
    private final SharedPreferences tokens;

    private ConfigStore(Context context) {
        // Keeps the application context, so the singleton holds no activity.
        this.context = context.getApplicationContext();
        values = this.context.getSharedPreferences(ConfigStore.class.getName(), Context.MODE_PRIVATE);
        // A separate file, so clearing tokens never touches the settings.
        tokens = this.context.getSharedPreferences(ConfigStore.class.getName() + ".tokens", Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        instance = new ConfigStore(context);
    }

    public static ConfigStore getInstance() {
        if (instance == null) {
            throw new IllegalStateException(ConfigStore.class.getSimpleName() + " is not initialized");
        }
        return instance;
    }

    /** A null value removes the key. */
    public void setValue(String key, String value) {
        if (value == null) {
            values.edit().remove(key).apply();
        } else {
            values.edit().putString(key, value).apply();
        }
    }

    public String getValue(String key) {
        // A key written as a number through put must be read with getLong. Reading a long with
        // getString throws ClassCastException.
        return values.getString(key, null);
    }

    public String getValue(String key, String defaultValue) {
        return values.getString(key, defaultValue);
    }

    public void storeToken(String key, String value) {
        tokens.edit().putString(key, value).apply();
    }

    public String getStoredToken(String key) {
        return tokens.getString(key, null);
    }

    public void removeStoredToken(String key) {
        tokens.edit().remove(key).apply();
    }

    public void clearStoredTokens() {
        tokens.edit().clear().apply();
    }

    /** The difference between the server's clock and this device's. */
    public void setTimeOffset(long offset) {
        values.edit().putLong(TIME_OFFSET, offset).apply();
    }

    /** The current time on the server's clock. */
    public long getServerTime() {
        // Example: with an offset of 5000 and a device clock of 1000000, the result is 1005000.
        // With no offset stored, it is the device time.
        return System.currentTimeMillis() + values.getLong(TIME_OFFSET, 0L);
    }

    public boolean isDebugEnabled() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public String getApplicationId() {
        return context.getPackageName();
    }

    public String getApplicationName() {
        // String.valueOf turns the CharSequence label into a String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public String getAppKey() {
        return getApplicationId();
    }

    public JSONObject getApplicationInfo() throws JSONException {
        JSONObject info = new JSONObject();
        info.put("id", getApplicationId());
        info.put("name", getApplicationName());
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("version", pkg.versionName);
        } catch (Exception e) {
            // JSONObject.NULL keeps the version key present when the package lookup fails.
            info.put("version", JSONObject.NULL);
        }
        return info;
    }

    public JSONObject getPlatformInfo() throws JSONException {
        JSONObject info = new JSONObject();
        info.put("os", "android");
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdk", Build.VERSION.SDK_INT);
        info.put("model", Build.MODEL);
        return info;
    }

    /** Changes when the application or platform changes, so the client registers again. */
    public int getRegistrationHash() throws JSONException {
        // The two JSON texts are joined and hashed, so a change to id, name, version, OS version,
        // SDK or model usually changes the result.
        return (getApplicationInfo().toString() + getPlatformInfo()).hashCode();
    }

    public String getServerUrl() {
        return getValue(SERVER_URL);
    }

    public void setServerUrl(String url) {
        setValue(SERVER_URL, url);
    }

    /** Relative request URLs are resolved against the server URL. */
    public String getBaseUrl() {
        return getServerUrl();
    }

    /** Certificates and files come from the assets, not the file system. */
    public boolean useFileSystem() {
        return false;
    }

    public String getRootPath() {
        return context.getFilesDir().getAbsolutePath();
    }

    public String getSupportedLocales() {
        return getValue(SUPPORTED_LOCALES);
    }

    public String[] getChecksumExcludedFiles() {
        String files = getValue(CHECKSUM_EXCLUDED_FILES);
        // split does not trim, so "a.js, b.js" gives " b.js" with its space, and an empty stored
        // string gives one empty entry.
        return files == null ? new String[0] : files.split(",");
    }

    public String getDeviceId() {
        return DeviceIdentity.getInstance().getDeviceId();
    }

    public long getLong(String key) {
        return values.getLong(key, 0L);
    }

    /** Numbers are kept as long, so getLong reads them; null removes the key. */
    public void put(String key, Object value) {
        if (value == null) {
            values.edit().remove(key).apply();
        } else if (value instanceof Number) {
            // longValue truncates, so 2.7 is stored as 2. Booleans and other objects fall through
            // to their string form.
            values.edit().putLong(key, ((Number) value).longValue()).apply();
        } else {
            values.edit().putString(key, value.toString()).apply();
        }
    }

    /** True once a start has completed on this installation. */
    public boolean isAvailable() {
        // Only markInitialized sets this, and nothing here clears it.
        return values.getBoolean(INITIALIZED, false);
    }

    public void markInitialized() {
        values.edit().putBoolean(INITIALIZED, true).apply();
    }

    /** Where the web bundle is installed. */
    public String getBundlePath() {
        // BundleInstaller copies the assets here, and MainActivity loads the page from here.
        return new File(context.getFilesDir(), "www").getAbsolutePath();
    }

    public String getCacheDir() {
        return context.getCacheDir().getAbsolutePath();
    }

    /** The Base64 X.509 key that signs web-bundle updates, empty when updates are not signed. */
    public String getPublicKey() {
        // The empty string is returned when no key is stored.
        return values.getString(PUBLIC_KEY, "");
    }

    public String getStoredChecksum() {
        return getValue(CHECKSUM);
    }

    public void setChecksum(String checksum) {
        setValue(CHECKSUM, checksum);
    }

    public void setInstalled(boolean installed) {
        values.edit().putBoolean(INSTALLED, installed).apply();
    }

    public void setVerified(boolean verified) {
        values.edit().putBoolean(VERIFIED, verified).apply();
    }

    public long getStoredVersion() {
        // Returns 0 when no version has been stored.
        return values.getLong(VERSION, 0L);
    }

    public void setStoredVersion(long version) {
        values.edit().putLong(VERSION, version).apply();
    }
}

/*
 * Runs a background onboarding step for the app: it loads remote settings and, depending on the
 * app status in them, creates or updates an app record on a server. The data describing the app,
 * the kits and the icon comes from the package manager and a kit map. onPreExecute() captures
 * package data into fields, and doInBackground() then calls onboard(). onboard() waits for the
 * settings, merges the discovered-kit future with the supplied kit collection, and passes the
 * result to configureApp(). createApp() and updateApp() both build an AppRequest from the captured
 * fields and send it through the same requestFactory.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import io.fabric.sdk.android.services.settings.IconRequest;
import io.fabric.sdk.android.services.settings.Settings;
import io.fabric.sdk.android.services.settings.SettingsData;
import io.fabric.sdk.android.services.settings.UpdateAppCall;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import strings.StringTable;

class m extends Kit {
    /**
     * One factory per instance, shared by the Settings initialization and by both the create and
     * the update calls.
     */
    private final io.fabric.sdk.android.services.network.HttpRequestFactory requestFactory = new io.fabric.sdk.android.services.network.DefaultHttpRequestFactory();
    private PackageInfo packageInfo;
    private String packageName;
    private PackageManager packageManager;
    /**
     * Read only by addMissingKits(), which adds just the kits whose identifiers the discovered map
     * lacks.
     */
    private final Collection<Kit> kits;
    /**
     * Resolved once in onboard(), and only after the settings have loaded.
     */
    private final Future<Map<String, KitInfo>> discoveredKits;
    private String installerPackageName;
    private String applicationLabel;
    private String targetSdkVersion;
    private String versionCode;
    private String versionName;

    @Override
    protected Object doInBackground() {
        // The Boolean from onboard() becomes the background task's result.
        return onboard();
    }

    @Override
    public String getVersion() {
        return StringTable.get(4040);
    }

    @Override
    public String getIdentifier() {
        return StringTable.get(4042);
    }

    /**
     * future may be null; onboard() then works from an empty map.
     */
    public m(Future<Map<String, KitInfo>> future, Collection<Kit> collection) {
        this.discoveredKits = future;
        this.kits = collection;
    }

    @Override
    protected boolean onPreExecute() {
        // Fills the fields that buildAppRequest(IconRequest, Collection) later reads, so it must
        // return true before doInBackground() runs. A null versionName is replaced by a fixed
        // default.
        try {
            this.installerPackageName = getIdManager().getInstallerPackageName();
            this.packageManager = getContext().getPackageManager();
            this.packageName = getContext().getPackageName();
            // Flags of 0 request only the basic package info. An unknown package name throws
            // NameNotFoundException, which the catch below turns into false.
            this.packageInfo = this.packageManager.getPackageInfo(this.packageName, 0);
            // Stored as a decimal string, so a versionCode of 42 becomes "42". The same string is
            // sent to Settings and in the AppRequest.
            this.versionCode = Integer.toString(this.packageInfo.versionCode);
            this.versionName = this.packageInfo.versionName == null ? StringTable.get(4046) : this.packageInfo.versionName;
            this.applicationLabel = this.packageManager.getApplicationLabel(getContext().getApplicationInfo()).toString();
            this.targetSdkVersion = Integer.toString(getContext().getApplicationInfo().targetSdkVersion);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Fabric.getLogger().error(StringTable.get(4047), StringTable.get(4048), e);
            return false;
        }
    }

    protected Boolean onboard() {
        boolean success = false;
        // Computed up front and passed through configureApp() unchanged, so that createApp() and
        // updateApp() can build an IconRequest from it.
        String iconHash = io.fabric.sdk.android.services.common.CommonUtils.getIconHash(getContext());
        SettingsData settingsData = loadSettingsData();
        // A null result means the settings load failed. onboard() then returns false without
        // calling get() on the future.
        if (settingsData != null) {
            try {
                // discoveredKits.get() blocks until the scan finishes. Any failure here, including
                // the scan's exceptions, is logged and yields false.
                success = configureApp(iconHash, settingsData.app, addMissingKits(this.discoveredKits != null ? (Map) this.discoveredKits.get() : new HashMap(), this.kits).values());
            } catch (Exception e) {
                Fabric.getLogger().error(StringTable.get(4043), StringTable.get(4044), e);
            }
        }
        return Boolean.valueOf(success);
    }

    private SettingsData loadSettingsData() {
        try {
            // Initializes the Settings singleton with this kit, its id manager, the request
            // factory, the version strings captured in onPreExecute() and the optional URL
            // override, then starts a load. awaitSettingsData() blocks until that data is
            // available, and any exception makes this method return null.
            Settings.getInstance().initialize(this, this.idManager, this.requestFactory, this.versionCode, this.versionName, getServerUrlOverride()).loadSettingsData();
            return Settings.getInstance().awaitSettingsData();
        } catch (Exception e) {
            Fabric.getLogger().error(StringTable.get(4038), StringTable.get(4039), e);
            return null;
        }
    }

    /**
     * Mutates and returns the given map. Kits already keyed by getIdentifier() keep their scanned
     * entry; the others get an entry with a fixed third value.
     */
    Map<String, KitInfo> addMissingKits(Map<String, KitInfo> map, Collection<Kit> collection) {
        // Example: with map keys {a} and kits a and b, only b is added. When two kits share an
        // identifier, the first one inserted wins, because the later ones find the key already
        // present.
        for (Kit kit : collection) {
            if (!map.containsKey(kit.getIdentifier())) {
                map.put(kit.getIdentifier(), new KitInfo(kit.getIdentifier(), kit.getVersion(), StringTable.get(4041)));
            }
        }
        return map;
    }

    /**
     * Three cases by appSettingsData.status. The 4032 value requires createApp to succeed before
     * loadSettingsSkippingCache() is consulted; the 4035 value goes straight to it; any other value
     * returns true even if the update in updateApp fails.
     */
    private boolean configureApp(String iconHash, io.fabric.sdk.android.services.settings.AppSettings appSettingsData, Collection<KitInfo> collection) {
        if (StringTable.get(4032).equals(appSettingsData.status)) {
            if (createApp(iconHash, appSettingsData, collection)) {
                return Settings.getInstance().loadSettingsSkippingCache();
            }
            Fabric.getLogger().error(StringTable.get(4033), StringTable.get(4034), null);
            return false;
        } else if (StringTable.get(4035).equals(appSettingsData.status)) {
            return Settings.getInstance().loadSettingsSkippingCache();
        } else {
            // If no update is required, nothing is sent and the branch still returns true.
            if (appSettingsData.updateRequired) {
                Fabric.getLogger().debug(StringTable.get(4036), StringTable.get(4037));
                // The boolean from updateApp() is discarded, so a failed update does not change
                // the result.
                updateApp(iconHash, appSettingsData, collection);
            }
            return true;
        }
    }

    private boolean createApp(String iconHash, io.fabric.sdk.android.services.settings.AppSettings appSettingsData, Collection<KitInfo> collection) {
        // Returns whatever CreateAppCall.invoke() reports. A false result sends configureApp() to
        // its error log.
        return new io.fabric.sdk.android.services.settings.CreateAppCall(this, getServerUrlOverride(), appSettingsData.url, this.requestFactory).invoke(buildAppRequest(IconRequest.build(getContext(), iconHash), collection));
    }

    private boolean updateApp(String iconHash, io.fabric.sdk.android.services.settings.AppSettings appSettingsData, Collection<KitInfo> collection) {
        // Builds the IconRequest from the hash, then delegates to the overload that sends the
        // UpdateAppCall.
        return updateApp(appSettingsData, IconRequest.build(getContext(), iconHash), collection);
    }

    private boolean updateApp(io.fabric.sdk.android.services.settings.AppSettings appSettingsData, IconRequest requestMetadata, Collection<KitInfo> collection) {
        return new UpdateAppCall(this, getServerUrlOverride(), appSettingsData.url, this.requestFactory).invoke(buildAppRequest(requestMetadata, collection));
    }

    private io.fabric.sdk.android.services.settings.AppRequest buildAppRequest(IconRequest requestMetadata, Collection<KitInfo> collection) {
        Context context = getContext();
        // Built fresh on every call from fields set in onPreExecute().
        return new io.fabric.sdk.android.services.settings.AppRequest(new io.fabric.sdk.android.services.common.ApiKey().getValue(context), getIdManager().getAppIdentifier(), this.versionName, this.versionCode, io.fabric.sdk.android.services.common.CommonUtils.sha1HexOfParts(new String[]{io.fabric.sdk.android.services.common.CommonUtils.getBuildId(context)}), this.applicationLabel, io.fabric.sdk.android.services.common.InstallSource.fromInstallerPackage(this.installerPackageName).getId(), this.targetSdkVersion, StringTable.get(4031), requestMetadata, collection);
    }

    /**
     * Read from the context's meta-data under a fixed key. The value is used as the server URL
     * override for the Settings initialization and for both app calls.
     */
    String getServerUrlOverride() {
        return io.fabric.sdk.android.services.common.CommonUtils.getMetaDataString(getContext(), StringTable.get(4045));
    }
}

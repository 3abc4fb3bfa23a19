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

class m extends i {
    private final io.fabric.sdk.android.services.network.HttpRequestFactory a = new io.fabric.sdk.android.services.network.DefaultHttpRequestFactory();
    private PackageInfo d;
    private String c_3;
    private PackageManager b;
    private final Collection<i> q_2;
    private final Future<Map<String, k>> p;
    private String m;
    private String n_2;
    private String o;
    private String k;
    private String l_3;

    @Override
    protected Object f() {
        return c();
    }

    @Override
    public String a() {
        return StringTable.get(4040);
    }

    @Override
    public String b() {
        return StringTable.get(4042);
    }

    /**
     * future may be null; c() then works from an empty map.
     */
    public m(Future<Map<String, k>> future, Collection<i> collection) {
        this.p = future;
        this.q_2 = collection;
    }

    @Override
    protected boolean g_() {
        // Fills the fields that a(n, Collection) later reads, so it must return true before f()
        // runs. A null versionName is replaced by a fixed default.
        try {
            this.m = q().getInstallerPackageName();
            this.b = r().getPackageManager();
            this.c_3 = r().getPackageName();
            this.d = this.b.getPackageInfo(this.c_3, 0);
            this.k = Integer.toString(this.d.versionCode);
            this.l_3 = this.d.versionName == null ? StringTable.get(4046) : this.d.versionName;
            this.n_2 = this.b.getApplicationLabel(r().getApplicationInfo()).toString();
            this.o = Integer.toString(r().getApplicationInfo().targetSdkVersion);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            c.h().e(StringTable.get(4047), StringTable.get(4048), e);
            return false;
        }
    }

    protected Boolean c() {
        boolean z = false;
        String contextKey = io.fabric.sdk.android.services.common.CommonUtils.getIconHash(r());
        // Null when settings could not be fetched; the result is then false.
        SettingsData fetchSettingsData = g();
        if (fetchSettingsData != null) {
            try {
                // p.get() blocks until the scan finishes. Any failure here, including the scan's
                // exceptions, is logged and yields false.
                z = a(contextKey, fetchSettingsData.app, a(this.p != null ? (Map) this.p.get() : new HashMap(), this.q_2).values());
            } catch (Exception e) {
                c.h().e(StringTable.get(4043), StringTable.get(4044), e);
            }
        }
        return Boolean.valueOf(z);
    }

    private SettingsData g() {
        try {
            Settings.getInstance().initialize(this, this.i_2, this.a, this.k, this.l_3, e()).loadSettingsData();
            return Settings.getInstance().awaitSettingsData();
        } catch (Exception e) {
            c.h().e(StringTable.get(4038), StringTable.get(4039), e);
            return null;
        }
    }

    /**
     * Mutates and returns the given map. Kits already keyed by b() keep their scanned entry; the
     * others get an entry with a fixed third value.
     */
    Map<String, k> a(Map<String, k> map, Collection<i> collection) {
        for (i kit : collection) {
            if (!map.containsKey(kit.b())) {
                map.put(kit.b(), new k(kit.b(), kit.a(), StringTable.get(4041)));
            }
        }
        return map;
    }

    /**
     * Three cases by appSettingsData.b. The 4032 value requires b() to succeed before d() is
     * consulted; the 4035 value goes straight to d(); any other value returns true even if the
     * update in c() fails.
     */
    private boolean a(String contextKey, io.fabric.sdk.android.services.settings.AppSettings appSettingsData, Collection<k> collection) {
        if (StringTable.get(4032).equals(appSettingsData.status)) {
            if (b(contextKey, appSettingsData, collection)) {
                return Settings.getInstance().loadSettingsSkippingCache();
            }
            c.h().e(StringTable.get(4033), StringTable.get(4034), null);
            return false;
        } else if (StringTable.get(4035).equals(appSettingsData.status)) {
            return Settings.getInstance().loadSettingsSkippingCache();
        } else {
            if (appSettingsData.updateRequired) {
                c.h().a(StringTable.get(4036), StringTable.get(4037));
                c(contextKey, appSettingsData, collection);
            }
            return true;
        }
    }

    private boolean b(String contextKey, io.fabric.sdk.android.services.settings.AppSettings appSettingsData, Collection<k> collection) {
        return new io.fabric.sdk.android.services.settings.CreateAppCall(this, e(), appSettingsData.url, this.a).invoke(a(IconRequest.build(r(), contextKey), collection));
    }

    private boolean c(String contextKey, io.fabric.sdk.android.services.settings.AppSettings appSettingsData, Collection<k> collection) {
        return a(appSettingsData, IconRequest.build(r(), contextKey), collection);
    }

    private boolean a(io.fabric.sdk.android.services.settings.AppSettings appSettingsData, IconRequest requestMetadata, Collection<k> collection) {
        return new UpdateAppCall(this, e(), appSettingsData.url, this.a).invoke(a(requestMetadata, collection));
    }

    private io.fabric.sdk.android.services.settings.AppRequest a(IconRequest requestMetadata, Collection<k> collection) {
        Context context = r();
        // Built fresh on every call from fields set in g_().
        return new io.fabric.sdk.android.services.settings.AppRequest(new io.fabric.sdk.android.services.common.ApiKey().getValue(context), q().getAppIdentifier(), this.l_3, this.k, io.fabric.sdk.android.services.common.CommonUtils.sha1HexOfParts(new String[]{io.fabric.sdk.android.services.common.CommonUtils.getBuildId(context)}), this.n_2, io.fabric.sdk.android.services.common.InstallSource.fromInstallerPackage(this.m).getId(), this.o, StringTable.get(4031), requestMetadata, collection);
    }

    String e() {
        return io.fabric.sdk.android.services.common.CommonUtils.getMetaDataString(r(), StringTable.get(4045));
    }
}

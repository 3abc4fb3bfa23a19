package io.fabric.sdk.android.a.g;

import java.util.concurrent.CountDownLatch;

/**
 * The settings of the running app, one for all kits: a(kit, ...) sets up how they are resolved,
 * c() loads them, d() fetches them again, b() waits until they are loaded.
 */
public class q {
    static final String SETTINGS_PATH = "/kits/settings";
    private static final q a = new q();
    private volatile t b;
    private volatile s c;
    private final CountDownLatch d = new CountDownLatch(1);

    public static q a() {
        return a;
    }

    public synchronized q a(io.fabric.sdk.android.i kit, io.fabric.sdk.android.services.common.IdManager idManager,
                            io.fabric.sdk.android.services.network.HttpRequestFactory requestFactory, String buildVersion, String displayVersion,
                            String urlOverride) {
        String instanceId = io.fabric.sdk.android.services.common.CommonUtils.sha1HexOfParts(new String[] {
                io.fabric.sdk.android.services.common.CommonUtils.getBuildId(kit.r())
        });
        w request = new w(new io.fabric.sdk.android.services.common.ApiKey().getValue(kit.r()), idManager.getAppIdentifier(), buildVersion, displayVersion,
                instanceId, io.fabric.sdk.android.services.common.InstallSource.fromInstallerPackage(idManager.getInstallerPackageName()).getId());
        this.c = new j(kit, request, new io.fabric.sdk.android.services.common.SystemTimeClock(), new k(), new i(kit),
                new l(kit, urlOverride, SETTINGS_PATH, requestFactory));
        return this;
    }

    public boolean c() {
        return a(c.a());
    }

    public boolean d() {
        return a(c.a(r.SKIP_CACHE_LOOKUP));
    }

    private boolean a(t settings) {
        b = settings;
        d.countDown();
        return settings != null;
    }

    public t b() {
        try {
            d.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return b;
    }
}

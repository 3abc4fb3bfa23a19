package com.ralsalor.androidgap;

import android.content.Context;
import android.content.res.AssetManager;

import com.ralsalor.androidgap.bootstrap.InstallResult;
import com.ralsalor.common.ConfigStore;
import com.ralsalor.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Installs the web app that the app ships in assets/www into ConfigStore's bundle path, where the page is loaded from. */
public class BundleInstaller {
    private static final String ASSETS = "www";
    private static final String APP_UPDATE_TIME = "bundleAppUpdateTime";

    private final Context context;
    private final File bundle = new File(ConfigStore.getInstance().getBundlePath());

    public BundleInstaller(Context context) {
        this.context = context;
    }

    /** True when the bundle is missing or the app has been installed or updated since it was last installed, so it is installed again. */
    public boolean needsInstall() {
        return !bundle.exists() || appUpdateTime() != ConfigStore.getInstance().getLong(APP_UPDATE_TIME);
    }

    public void installBundled() {
        AppUtils.deleteRecursively(bundle);
        try {
            copyAssets(context.getAssets(), ASSETS, bundle);
        } catch (IOException e) {
            throw new BootstrapException(InstallResult.STATUS_FAILED, e.toString(), null);
        }
        ConfigStore store = ConfigStore.getInstance();
        store.setInstalled(true);
        store.setVerified(true);
        store.put(APP_UPDATE_TIME, appUpdateTime());
    }

    /** The installed bundle must hold the web app's files. */
    public void verifyBundle() {
        String[] files = bundle.list();
        if (files == null || files.length == 0) {
            throw new BootstrapException(InstallResult.STATUS_FAILED, bundle + " is empty", null);
        }
    }

    private long appUpdateTime() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (Exception e) {
            return 0L;
        }
    }

    private static void copyAssets(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        if (children == null || children.length == 0) {
            target.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(target)) {
                AppUtils.copyStreamAndClose(assets.open(path), out);
            }
            return;
        }
        for (String child : children) {
            copyAssets(assets, path + "/" + child, new File(target, child));
        }
    }
}

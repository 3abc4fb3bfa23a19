package com.talratia.taz.detect;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talratia.tas.TasCallbacks;

/** Finds the other installed packages that may draw over this app, and reports each to the overlay callback. */
public final class OverlayDetector {
    private OverlayDetector() {
    }

    public static void check(Context context) {
        PackageManager pm = context.getPackageManager();
        String[] permissions = {Manifest.permission.SYSTEM_ALERT_WINDOW};
        for (PackageInfo info : pm.getPackagesHoldingPermissions(permissions, 0)) {
            if (!info.packageName.equals(context.getPackageName())) {
                String label = info.applicationInfo == null ? info.packageName : pm.getApplicationLabel(info.applicationInfo).toString();
                TasCallbacks.RunOverlayFoundCallback(permissions[0], info.packageName, label);
            }
        }
    }
}

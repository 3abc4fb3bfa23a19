package io.fabric.sdk.android.a.b;

import android.content.Context;

/**
 * The ids of this install: c() the app's identifier, i() the installer's package name.
 */
public class p {
    private final Context a;

    public p(Context context) {
        this.a = context;
    }

    public String c() {
        return a.getPackageName();
    }

    public String i() {
        return a.getPackageManager().getInstallerPackageName(a.getPackageName());
    }
}

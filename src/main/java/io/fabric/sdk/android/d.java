package io.fabric.sdk.android;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

/**
 * A kit's own context: its files live in a folder of their own, named by the kit's path.
 */
class d extends ContextWrapper {
    private final String a;

    d(Context base, String componentName, String componentPath) {
        super(base);
        this.a = componentPath;
    }

    @Override
    public File getFilesDir() {
        return new File(super.getFilesDir(), a);
    }
}

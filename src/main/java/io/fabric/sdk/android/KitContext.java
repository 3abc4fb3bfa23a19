package io.fabric.sdk.android;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

/**
 * A kit's own context: its files live in a folder of their own, named by the kit's path.
 */
class KitContext extends ContextWrapper {
    private final String componentPath;

    KitContext(Context base, String componentName, String componentPath) {
        super(base);
        this.componentPath = componentPath;
    }

    @Override
    public File getFilesDir() {
        return new File(super.getFilesDir(), componentPath);
    }
}

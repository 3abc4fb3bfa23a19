package com.crashlytics.android.core;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

/**
 * The native crash kit: the native crash handler writes each crash as a directory of parts
 * (minidump, metadata, memory maps) in this kit's files directory, and getCrashFiles() hands them
 * on.
 */
public class p extends io.fabric.sdk.android.Kit<Void> {
    @Override
    protected Void doInBackground() {
        return null;
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String getIdentifier() {
        return p.class.getName();
    }

    /** The crash directories found, oldest name first; null before the kit has started. */
    NativeCrashFiles getCrashFiles() {
        if (getContext() == null) {
            return null;
        }
        File[] crashes = new io.fabric.sdk.android.services.persistence.KitFileStore(this).getFilesDir().listFiles(File::isDirectory);
        return new NativeCrashFiles(new TreeSet<>(Arrays.asList(crashes == null ? new File[0] : crashes)));
    }
}

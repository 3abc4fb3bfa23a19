package com.crashlytics.android.core;

import java.io.File;
import java.util.TreeSet;

/**
 * The crash files that the native crash kit holds.
 */
class NativeCrashFiles {
    final TreeSet<File> crashFiles;

    NativeCrashFiles(TreeSet<File> crashFiles) {
        this.crashFiles = crashFiles;
    }
}

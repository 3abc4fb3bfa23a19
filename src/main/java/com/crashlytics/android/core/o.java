package com.crashlytics.android.core;

import java.io.File;
import java.util.TreeSet;

/**
 * The crash files that the native crash kit holds.
 */
class o {
    final TreeSet<File> a;

    o(TreeSet<File> crashFiles) {
        this.a = crashFiles;
    }
}

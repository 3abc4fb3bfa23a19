package com.crashlytics.android.core;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Trims a directory to a number of files: in the comparator's order, the last ones are kept.
 */
final class FileTrimmer {
    private FileTrimmer() {
    }

    /** Returns how many files are kept. */
    static int trim(File directory, FilenameFilter filter, int maxCount, Comparator<File> comparator) {
        File[] files = directory.listFiles(filter);
        if (files == null) {
            return 0;
        }
        Arrays.sort(files, comparator);
        int kept = files.length;
        for (int index = 0; index < files.length && kept > maxCount; index++) {
            files[index].delete();
            kept--;
        }
        return kept;
    }

    static int trim(File directory, int maxCount, Comparator<File> comparator) {
        return trim(directory, null, maxCount, comparator);
    }
}

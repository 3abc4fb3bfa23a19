/*
 * Hands a kit the files directory of its Android context, creating it when absent. It returns null
 * when the context yields no directory or creation fails, logging a warning for a failed creation
 * and a debug message for a missing directory.
 */
package io.fabric.sdk.android.services.persistence;

import android.content.Context;

import io.fabric.sdk.android.Kit;

import java.io.File;

import strings.StringTable;

public class KitFileStore implements FileStore {

    private final Context context;
    private final String kitPath;
    private final String prefixedPackageName;

    /**
     * kit.getContext() must be non-null. Otherwise construction fails with IllegalStateException
     * before any field is set.
     */
    public KitFileStore(Kit kit) {
        if (kit.getContext() == null) {
            throw new IllegalStateException(StringTable.get(7772));
        }
        this.context = kit.getContext();
        this.kitPath = kit.getPath();
        this.prefixedPackageName = StringTable.get(7771) + this.context.getPackageName();
    }

    @Override
    public File getFilesDir() {
        return prepare(this.context.getFilesDir());
    }

    File prepare(File directory) {
        if (directory != null) {
            // If the path already exists, mkdirs is skipped, and the path is returned even if it
            // is a plain file. A false result from mkdirs falls through to the warning and returns
            // null.
            if (directory.exists() || directory.mkdirs()) {
                return directory;
            }
            io.fabric.sdk.android.Fabric.getLogger().warn(StringTable.get(7773), StringTable.get(7774));
        } else {
            // A null directory is logged only at debug level, unlike the failed-creation warning.
            io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(7775), StringTable.get(7776));
        }

        return null;
    }
}

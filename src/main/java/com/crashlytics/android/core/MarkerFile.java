/*
 * Wraps a named empty file in a FileStore's files directory that is used as a flag: create it,
 * test for it, delete it.
 */
package com.crashlytics.android.core;

import java.io.File;
import java.io.IOException;

import yxoteagt.B;

class MarkerFile {
    private final String fileName;
    private final io.fabric.sdk.android.services.persistence.FileStore directory;

    public MarkerFile(String fileName, io.fabric.sdk.android.services.persistence.FileStore directory) {
        this.fileName = fileName;
        this.directory = directory;
    }

    public boolean createFile() {
        boolean created = false;
        try {
            // createNewFile returns false when the file already exists, so a second create is
            // harmless. An IOException is logged and also gives false.
            created = getFile().createNewFile();
        } catch (IOException e) {
            io.fabric.sdk.android.Fabric.getLogger().error(B.a(1460), B.a(1461) + fileName, e);
        }
        return created;
    }

    public boolean exists() {
        return getFile().exists();
    }

    public boolean deleteFile() {
        return getFile().delete();
    }

    private File getFile() {
        // The directory is fetched again on each call, and no File object is kept.
        return new File(directory.getFilesDir(), fileName);
    }
}

package io.fabric.sdk.android.services.persistence;

import java.io.File;

/**
 * Gives a kit's files directory.
 */
public interface FileStore {
    File getFilesDir();
}

/*
 * Writes output to a file under a base directory and, when closed, renames the file at tempFile to
 * a final name built from the same base and extension. Writing goes through the inherited stream,
 * and close or discard then ends it. Both set the shared closed flag, so only the first of them
 * acts, and discard never renames anything.
 */
package com.crashlytics.android.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

import strings.StringTable;

class AtomicFileOutputStream extends FileOutputStream {

    public final static FilenameFilter TEMP_FILE_FILTER = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            return name.endsWith(StringTable.get(3362));
        }
    };

    private final String basePath;
    private boolean closed = false;
    private File committedFile;
    private File tempFile;

    public AtomicFileOutputStream(File baseFile, String extension) throws FileNotFoundException {
        super(new File(baseFile, extension + StringTable.get(1306)));
        basePath = baseFile + File.separator + extension;
        tempFile = new File(basePath + StringTable.get(1307));
    }

    @Override
    public synchronized void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;

        super.flush();
        super.close();

        final File to = new File(basePath + StringTable.get(1308));
        // On success tempFile is cleared and committedFile records the final path. On failure the
        // exception names both paths, and its message depends on whether the target already exists
        // or the source is missing.
        if (tempFile.renameTo(to)) {
            tempFile = null;
            committedFile = to;
        } else {
            String message = StringTable.get(1309);
            if (to.exists()) {
                message = StringTable.get(1311);
            } else if (!tempFile.exists()) {
                message = StringTable.get(1310);
            }
            throw new IOException(StringTable.get(1312) + tempFile + StringTable.get(1313) + to + message);
        }
    }

    public void discard() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        super.flush();
        super.close();
    }
}

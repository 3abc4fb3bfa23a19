/*
 * Reads all bytes of a stream or a named file through Streams.readAll, returning null instead of
 * throwing when reading fails.
 */
package com.talratia.otrf.device;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.talratia.otrf.io.Streams;

public final class FileBytesReader extends DeviceBase {

    private static byte[] readStreamBytes(InputStream stream) {
        byte[] array = null;
        try {
            array = Streams.readAll(stream);
        } catch(IOException e) {
        }
        return array;
    }

    private static byte[] readFileBytes(String filename) {
        byte[] array = null;
        File file = new File(filename);
        // The file stream is closed even when reading fails, and a missing file also ends in null.
        try (FileInputStream fis = new FileInputStream(file)) {
            array = Streams.readAll(fis);
        } catch (IOException e) {
        }
        return array;
    }
}

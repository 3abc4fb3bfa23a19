/*
 * Finds each crash file by its name suffix through find and loads it through readFile, so a
 * missing file or a read error comes back as null. readBinaryImages also turns the maps text into
 * a payload with NativeCrashFileCollector, using a file reader defined here.
 */
package com.crashlytics.android.core;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the files of a native crash directory: readMinidump the minidump (*.dmp), readMetadata the
 * metadata (*.device_info), readBinaryImages the binary images built from the memory maps (*.maps).
 */
final class CrashFileReader {
    private CrashFileReader() {
    }

    /** The file's bytes, or null when it can't be read. */
    static byte[] readFile(File file) {
        // Null, a directory or a missing path give null without a log entry; only read errors are
        // logged.
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return io.fabric.sdk.android.services.common.CommonUtils.streamToBytes(in);
        } catch (IOException e) {
            io.fabric.sdk.android.Fabric.getLogger().error(CrashFileReader.class.getSimpleName(), "not read: " + file, e);
            return null;
        }
    }

    static byte[] readMinidump(File crashDirectory) {
        return readFile(find(crashDirectory, ".dmp"));
    }

    static byte[] readMetadata(File crashDirectory) {
        return readFile(find(crashDirectory, ".device_info"));
    }

    static byte[] readBinaryImages(File crashDirectory, Context context) {
        byte[] maps = readFile(find(crashDirectory, ".maps"));
        if (maps == null) {
            return null;
        }
        // The reader may throw only FileNotFoundException, so any other IO error is rethrown as
        // that type, keeping just its message.
        NativeCrashFileCollector collector = new NativeCrashFileCollector(context, new NativeCrashFileCollector.FileContentReader() {
            @Override
            public String read(File file) throws FileNotFoundException {
                try (InputStream in = new FileInputStream(file)) {
                    return io.fabric.sdk.android.services.common.CommonUtils.streamToString(in);
                } catch (FileNotFoundException e) {
                    throw e;
                } catch (IOException e) {
                    throw new FileNotFoundException(e.getMessage());
                }
            }
        });
        // The maps bytes are decoded as UTF-8 before the payload is built.
        return collector.buildPayload(new String(maps, java.nio.charset.StandardCharsets.UTF_8));
    }

    private static File find(File directory, String suffix) {
        // listFiles gives null for a path that is not a readable directory. Its order is
        // unspecified, so with several matching files any one of them may be returned.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(suffix)) {
                    return file;
                }
            }
        }
        return null;
    }
}

/*
 * Turns a JSON description of a process's memory maps into a byte payload listing the contents of
 * mapped executable files. buildPayload parses the JSON into map lines and keeps those that are
 * executable and have a path. It resolves each path to a file, reads the file through the injected
 * FileContentReader, and collects one JSON object per file before wrapping the list in an outer
 * object. Entries that fail to read or serialize are skipped, so the payload may list fewer files
 * than the maps name.
 */
package com.crashlytics.android.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import strings.StringTable;

class NativeCrashFileCollector {

    private final Context context;
    private final FileContentReader reader;

    interface FileContentReader {
        String read(File file) throws FileNotFoundException;
    }

    NativeCrashFileCollector(Context context, FileContentReader reader) {
        this.context = context;
        this.reader = reader;
    }

    byte[] buildPayload(String memoryMapsContent) {
        return toPayloadBytes(parseFileEntries(memoryMapsContent));
    }

    /**
     * Malformed input or a missing array yields an empty list rather than an error, and
     * buildPayload still wraps that empty list.
     */
    private JSONArray parseFileEntries(String memoryMapsContent) {
        final JSONArray filesJson = new JSONArray();

        final String memoryMapsStr;
        try {
            JSONObject memoryMapsJson = new JSONObject(memoryMapsContent);
            memoryMapsStr = concatStrings(memoryMapsJson.getJSONArray(StringTable.get(1826)));
        } catch (JSONException e) {
            io.fabric.sdk.android.Fabric.getLogger().warn(StringTable.get(1832), StringTable.get(1833), e);
            return filesJson;
        }

        // split treats the separator as a regular expression. Each piece is parsed on its own, and
        // any piece for which the parser returns null is skipped.
        for (String mapStr : memoryMapsStr.split(StringTable.get(1827))) {
            MemoryMapEntry memoryMap = MemoryMapParser.parseMemoryMapLine(mapStr);
            if (memoryMap != null && isValidFile(memoryMap)) {
                final String fileContent;
                File mapFile = resolveFile(memoryMap.path);
                try {
                    fileContent = reader.read(mapFile);
                } catch (IOException e) {
                    io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(1830), StringTable.get(1831) + memoryMap.path, e);
                    continue;
                }

                try {
                    filesJson.put(toFileJson(fileContent, memoryMap));
                } catch (JSONException e) {
                    io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(1828), StringTable.get(1829), e);
                }
            }
        }
        return filesJson;
    }

    /**
     * Uses the path as given when it exists. Otherwise it falls back to the native library lookup,
     * which may still return a file that does not exist, leaving the reader to fail.
     */
    private File resolveFile(String path) {
        File mapFile = new File(path);
        if (!mapFile.exists()) {
            mapFile = resolveNativeLibraryFile(mapFile);
        }
        return mapFile;
    }

    /**
     * Applies only on API level 9 and above, and only to paths with the prefix from the string
     * table. In that case the file name is kept and the directory is replaced with the app's
     * native library directory. If the package lookup fails, the original file is returned.
     */
    private File resolveNativeLibraryFile(File mapFile) {
        File resultFile = mapFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (mapFile.getAbsolutePath().startsWith(StringTable.get(1816))) {
                try {
                    final ApplicationInfo ainfo = context.getPackageManager()
                            .getApplicationInfo(context.getPackageName(), 0);
                    resultFile = new File(ainfo.nativeLibraryDir, mapFile.getName());
                } catch (PackageManager.NameNotFoundException e) {
                    io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(1817), StringTable.get(1818), e);
                }
            }
        }
        return resultFile;
    }

    private static byte[] toPayloadBytes(JSONArray filesJson) {
        JSONObject json = new JSONObject();
        try {
            json.put(StringTable.get(1823), filesJson);
        } catch (JSONException e) {
            io.fabric.sdk.android.Fabric.getLogger().warn(StringTable.get(1824), StringTable.get(1825), e);
            return new byte[0];
        }

        // getBytes with no argument uses the platform default charset.
        return json.toString().getBytes();
    }

    private static JSONObject toFileJson(String fileContent, MemoryMapEntry memoryMap) throws JSONException {
        JSONObject fileJson = new JSONObject();
        fileJson.put(StringTable.get(1819), memoryMap.startAddress);
        fileJson.put(StringTable.get(1820), memoryMap.endAddress);
        fileJson.put(StringTable.get(1821), memoryMap.path);
        fileJson.put(StringTable.get(1822), fileContent);
        return fileJson;
    }

    private static String concatStrings(JSONArray strings) throws JSONException {
        StringBuilder concatenationBuilder = new StringBuilder();
        for (int i = 0; i < strings.length(); ++i) {
            concatenationBuilder.append(strings.getString(i));
        }
        return concatenationBuilder.toString();
    }

    private static boolean isValidFile(MemoryMapEntry mapEntry) {
        // An entry passes only if its permissions string contains x and its path contains a slash.
        // For example, permissions r-xp with path /system/lib/libc.so passes, while rw-p fails.
        return mapEntry.permissions.indexOf('x') != -1 && mapEntry.path.indexOf('/') != -1;
    }
}

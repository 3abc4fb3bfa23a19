package io.fabric.sdk.android;

import android.os.SystemClock;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import strings.StringTable;

/**
 * Callable whose result merges two sources into one map keyed by each value's getIdentifier().
 * Lookups are by path; the archive is reopened on every call.
 */
class KitDiscovery implements Callable {
    final String apkPath;

    KitDiscovery(String path) {
        this.apkPath = path;
    }

    @Override
    public Object call() throws IOException {
        return discover();
    }

    /**
     * findApkKits() is merged after findProbedKits(), so when both give the same key, the archive
     * entry replaces the class-probe one. elapsedRealtime keeps the timing unaffected by wall-clock
     * changes.
     */
    public Map<String, KitInfo> discover() throws IOException {
        Map<String, KitInfo> hashMap = new HashMap<>();
        long startTime = SystemClock.elapsedRealtime();
        hashMap.putAll(findProbedKits());
        hashMap.putAll(findApkKits());
        Fabric.getLogger().verbose(StringTable.get(3769), new StringBuilder(StringTable.get(3770)).append(SystemClock.elapsedRealtime() - startTime).toString());
        return hashMap;
    }

    private Map<String, KitInfo> findProbedKits() {
        Map<String, KitInfo> hashMap = new HashMap();
        try {
            // Class.forName throws when the class is absent. Any exception is swallowed and an
            // empty map returned, so an absent class is not an error.
            Class.forName(StringTable.get(3760));
            KitInfo kitInfo = new KitInfo(StringTable.get(3761), StringTable.get(3762), StringTable.get(3763));
            hashMap.put(kitInfo.getIdentifier(), kitInfo);
            Fabric.getLogger().verbose(StringTable.get(3764), StringTable.get(3765));
        } catch (Exception e) {
        }
        return hashMap;
    }

    private Map<String, KitInfo> findApkKits() throws IOException {
        Map<String, KitInfo> hashMap = new HashMap();
        ZipFile openZipFile = loadApkFile();
        try {
            Enumeration entries = openZipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                // Only names with the prefix and more than 7 characters are read; shorter names are
                // skipped.
                if (zipEntry.getName().startsWith(StringTable.get(3766)) && zipEntry.getName().length() > 7) {
                    KitInfo readKitInfo = readKitInfo(zipEntry, openZipFile);
                    // A null result means the entry could not be read; it is skipped and the scan
                    // continues.
                    if (readKitInfo != null) {
                        hashMap.put(readKitInfo.getIdentifier(), readKitInfo);
                        Fabric.getLogger().verbose(StringTable.get(3767), String.format(StringTable.get(3768), new Object[]{readKitInfo.getIdentifier(), readKitInfo.getVersion()}));
                    }
                }
            }
        } finally {
            if (openZipFile != null) {
                try {
                    openZipFile.close();
                } catch (IOException e) {
                }
            }
        }
        return hashMap;
    }

    // Reads kit metadata from a properties entry inside the archive.
    private KitInfo readKitInfo(ZipEntry zipEntry, ZipFile zipFile) {
        InputStream inputStream = null;
        try {
            inputStream = zipFile.getInputStream(zipEntry);
            Properties properties = new Properties();
            properties.load(inputStream);
            String identifier = properties.getProperty(StringTable.get(3754));
            String version = properties.getProperty(StringTable.get(3755));
            String buildType = properties.getProperty(StringTable.get(3756));
            // The first two properties are required and the third may be null. The
            // IllegalStateException is not an IOException, so it escapes this method and ends the
            // scan in findApkKits().
            if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(version)) {
                throw new IllegalStateException(StringTable.get(3757) + zipEntry.getName());
            }
            return new KitInfo(identifier, version, buildType);
        } catch (IOException e) {
            Fabric.getLogger().error(StringTable.get(3758), StringTable.get(3759) + zipEntry.getName(), e);
            return null;
        } finally {
            // Runs on every path, including when getInputStream threw and inputStream is still
            // null.
            io.fabric.sdk.android.services.common.CommonUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Protected and non-final, so a subclass can supply the archive.
     */
    protected ZipFile loadApkFile() throws IOException {
        return new ZipFile(this.apkPath);
    }
}

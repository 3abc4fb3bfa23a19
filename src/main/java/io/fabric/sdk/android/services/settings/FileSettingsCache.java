/*
 * Persists settings JSON to a file under the kit's files directory and reads it back for
 * DefaultSettingsResolver. write serializes the whole object after adding the expiry time to it,
 * and read parses the whole file back into a JSONObject. Both methods log and swallow ordinary
 * exceptions, returning null or writing nothing, and each call resolves the directory afresh
 * through a new KitFileStore.
 */
package io.fabric.sdk.android.services.settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

import org.json.JSONObject;

import strings.StringTable;

/**
 * File-backed settings cache, stored as a single file in the directory given by KitFileStore.
 */
class FileSettingsCache implements SettingsCache {

    /**
     * Only the kit is kept; its context locates the files directory on every call.
     */
    private final io.fabric.sdk.android.Kit kit;

    public FileSettingsCache(io.fabric.sdk.android.Kit kit) {
        this.kit = kit;
    }

    @Override
    public JSONObject read() {
        JSONObject object = null;

        io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(6094), StringTable.get(6095));
        FileInputStream inputStream = null;
        // Success, handled failure and unexpected failure each close the stream with their own message.
        boolean readFailed = false;
        try {
            try {
                File settingsFile = new File(
                        new io.fabric.sdk.android.services.persistence.KitFileStore(this.kit).getFilesDir(), StringTable.get(6096));
                // A missing file is not an error: it is logged at debug level and read returns
                // null.
                if (settingsFile.exists()) {
                    inputStream = new FileInputStream(settingsFile);
                    // The whole file is read into one string; malformed JSON throws, is caught
                    // below, and leaves object null.
                    object = new JSONObject(io.fabric.sdk.android.services.common.CommonUtils.streamToString(inputStream));
                } else {
                    io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(6097), StringTable.get(6098));
                }
            } catch (Exception e) {
                io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(6100), StringTable.get(6101), e);
                readFailed = true;
            }
        } catch (Throwable e) {
            io.fabric.sdk.android.services.common.CommonUtils.closeOrLog(inputStream, StringTable.get(6103));
            throw e;
        }
        if (readFailed) {
            io.fabric.sdk.android.services.common.CommonUtils.closeOrLog(inputStream, StringTable.get(6102));
        } else {
            io.fabric.sdk.android.services.common.CommonUtils.closeOrLog(inputStream, StringTable.get(6099));
        }

        return object;
    }

    @Override
    public void write(long expiresAtMillis, JSONObject settingsData) {
        io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(6104), StringTable.get(6105));
        // A null object writes nothing and leaves any existing file as it was.
        if (settingsData != null) {
            FileWriter writer = null;
            // Success, handled failure and unexpected failure each close the writer with their own message.
            boolean writeFailed = false;
            try {
                try {
                    // put changes the caller's JSONObject too, so the expiry key is also present
                    // in the object the resolver logs afterwards.
                    settingsData.put(StringTable.get(6106), expiresAtMillis);
                    // FileWriter replaces any existing file content, so each write keeps only the
                    // latest settings.
                    writer = new FileWriter(new File(
                            new io.fabric.sdk.android.services.persistence.KitFileStore(this.kit).getFilesDir(), StringTable.get(6107)));
                    writer.write(settingsData.toString());
                    writer.flush();
                } catch (Exception e) {
                    // A failure is logged and not rethrown, so the caller cannot tell that the
                    // cache was not updated.
                    io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(6109), StringTable.get(6110), e);
                    writeFailed = true;
                }
            } catch (Throwable e) {
                io.fabric.sdk.android.services.common.CommonUtils.closeOrLog(writer, StringTable.get(6112));
                throw e;
            }
            if (writeFailed) {
                io.fabric.sdk.android.services.common.CommonUtils.closeOrLog(writer, StringTable.get(6111));
            } else {
                io.fabric.sdk.android.services.common.CommonUtils.closeOrLog(writer, StringTable.get(6108));
            }
        }
    }
}

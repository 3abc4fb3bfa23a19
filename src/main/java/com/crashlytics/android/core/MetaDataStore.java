/*
 * Saves each session's user identity and custom keys as JSON, one object per file in the given
 * directory, named by the session id plus a fixed suffix. Each write replaces the whole file.
 * readUserData returns a UserData with all fields null when the file is missing or holds bad JSON.
 */
package com.crashlytics.android.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user and the custom keys of each session, as JSON files in the files directory:
 * getUserDataFile(id) the user's file, getKeysFile(id) the keys' file.
 */
class MetaDataStore {
    private final File directory;

    MetaDataStore(File directory) {
        this.directory = directory;
    }

    void writeUserData(String sessionId, UserData user) {
        JSONObject json = new JSONObject();
        try {
            // A null field is left out of the object, because put with a null value removes the
            // key. A JSONException here is rethrown unchecked rather than written as a partial
            // record.
            json.put("id", user.id).put("email", user.email).put("name", user.name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        write(getUserDataFile(sessionId), json);
    }

    void writeKeyData(String sessionId, Map<String, String> keys) {
        write(getKeysFile(sessionId), new JSONObject(keys));
    }

    UserData readUserData(String sessionId) {
        byte[] bytes = CrashFileReader.readFile(getUserDataFile(sessionId));
        if (bytes == null) {
            return new UserData(null, null, null);
        }
        try {
            JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            // A null fallback keeps absent fields null instead of turning them into empty strings.
            return new UserData(json.optString("id", null), json.optString("email", null), json.optString("name", null));
        } catch (JSONException e) {
            io.fabric.sdk.android.Fabric.getLogger().error(MetaDataStore.class.getSimpleName(), "user not read", e);
            return new UserData(null, null, null);
        }
    }

    File getUserDataFile(String sessionId) {
        // The suffix follows the id with no separator, so id abc gives abcuser.meta; getKeysFile
        // gives abckeys.meta.
        return new File(directory, sessionId + "user.meta");
    }

    File getKeysFile(String sessionId) {
        return new File(directory, sessionId + "keys.meta");
    }

    private static void write(File file, JSONObject json) {
        // FileOutputStream truncates, so each write replaces what was there. Failures are only
        // logged, never thrown to the caller.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            io.fabric.sdk.android.Fabric.getLogger().error(MetaDataStore.class.getSimpleName(), "not written: " + file, e);
        }
    }
}

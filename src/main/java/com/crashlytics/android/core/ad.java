package com.crashlytics.android.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user and the custom keys of each session, as JSON files in the files directory: b(id) the
 * user's file, c(id) the keys' file.
 */
class ad {
    private final File directory;

    ad(File directory) {
        this.directory = directory;
    }

    void a(String sessionId, ax user) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", user.b).put("email", user.c).put("name", user.d);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        write(b(sessionId), json);
    }

    void a(String sessionId, Map<String, String> keys) {
        write(c(sessionId), new JSONObject(keys));
    }

    ax a(String sessionId) {
        byte[] bytes = ah.a(b(sessionId));
        if (bytes == null) {
            return new ax(null, null, null);
        }
        try {
            JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            return new ax(json.optString("id", null), json.optString("email", null), json.optString("name", null));
        } catch (JSONException e) {
            io.fabric.sdk.android.Fabric.getLogger().error(ad.class.getSimpleName(), "user not read", e);
            return new ax(null, null, null);
        }
    }

    File b(String sessionId) {
        return new File(directory, sessionId + "user.meta");
    }

    File c(String sessionId) {
        return new File(directory, sessionId + "keys.meta");
    }

    private static void write(File file, JSONObject json) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            io.fabric.sdk.android.Fabric.getLogger().error(ad.class.getSimpleName(), "not written: " + file, e);
        }
    }
}

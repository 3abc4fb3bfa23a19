/*
 * Holds a process-wide map of extra request headers, empty until reset runs. reset parses the
 * stored JSON into a new map and swaps in a new instance, so code that kept the old instance still
 * sees the old headers. getHeaders returns the live map.
 */
package com.ralsalor.wlclient;

import android.content.Context;

import com.ralsalor.common.ClientSettings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringTable;

/** The headers sent with every request: the name/value entries that ConfigApplier stores. */
public class HeaderProvider {
    private static HeaderProvider instance = new HeaderProvider(new HashMap<String, String>());
    private final Map<String, String> headers;

    private HeaderProvider(Map<String, String> headers) {
        this.headers = headers;
    }

    public static HeaderProvider getInstance() {
        return instance;
    }

    /** Reads the stored headers again. */
    public static void reset(Context context) {
        Map<String, String> headers = new HashMap<>();
        String stored = context.getSharedPreferences(ClientSettings.PREFS_NAME, Context.MODE_PRIVATE)
            .getString(StringTable.get(9079), null);
        if (stored != null) {
            try {
                headers = ClientSettings.parseExtras(new JSONObject(stored));
            } catch (JSONException e) {
                // If the JSON cannot be parsed, a warning is logged and the headers stay empty.
                ClientSettings.getInstance(HeaderProvider.class.getSimpleName()).warn(e.getMessage());
            }
        }
        instance = new HeaderProvider(headers);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}

/*
 * Loggers are cached per tag, and all of them share one static level, one on/off flag and one
 * extras map. init loads those three from preferences. Each level method passes through write.
 * write drops messages when disabled or below the level, then appends the extras and any stack
 * trace, and prints through android.util.Log at the priority that matches the level.
 */
package com.ralsalor.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringTable;

/**
 * The logger of the client runtime, with its log settings (level, on/off, extra fields) that
 * ConfigApplier keeps in the shared preferences named PREFS_NAME.
 */
public class ClientSettings {
    public static final String PREFS_NAME = ClientSettings.class.getName();

    /** The lowest level that is written; parsed from its stored name. */
    public enum Config {
        /**
         * The order matters. write compares levels by ordinal and uses the ordinal as an index
         * into its priorities array, so adding or reordering constants means changing that array
         * too.
         */
        TRACE, DEBUG, INFO, WARN, ERROR, FATAL;

        public static Config parse(String name) {
            try {
                // valueOf is case-sensitive and throws on null or unknown names, so a stored
                // "warn" or a missing value both fall back to INFO.
                return valueOf(name);
            } catch (RuntimeException e) {
                return defaultConfig();
            }
        }
    }

    /**
     * Guarded by the synchronized getInstance, so each tag always maps to one instance.
     */
    private static final Map<String, ClientSettings> loggers = new HashMap<>();
    private static Config config = defaultConfig();
    private static boolean enabled = true;
    private static Map<String, String> extras = new HashMap<>();

    private final String tag;

    private ClientSettings(String tag) {
        this.tag = tag;
    }

    public static synchronized ClientSettings getInstance(String tag) {
        ClientSettings logger = loggers.get(tag);
        if (logger == null) {
            logger = new ClientSettings(tag);
            loggers.put(tag, logger);
        }
        return logger;
    }

    public static ClientSettings getLogger(String tag) {
        return getInstance(tag);
    }

    public static ClientSettings of(String tag) {
        return getInstance(tag);
    }

    /** Loads the log settings that ConfigApplier keeps, under the keys it reads them back with. */
    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key defaults to "INFO", which parse turns back into INFO.
        setConfig(Config.parse(prefs.getString(StringTable.get(9065), defaultConfig().toString())));
        setEnabled(prefs.getBoolean(StringTable.get(9066), true));
        try {
            // Extras are stored as a JSON object. Malformed JSON resets them to an empty map.
            setExtras(parseExtras(new JSONObject(prefs.getString(StringTable.get(9067), "{}"))));
        } catch (JSONException e) {
            setExtras(new HashMap<String, String>());
        }
    }

    public static Config defaultConfig() {
        return Config.INFO;
    }

    public static void setConfig(Config value) {
        config = value;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static Map<String, String> parseExtras(JSONObject json) {
        Map<String, String> result = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // optString turns non-string values into their text, for example 5 into "5".
            result.put(key, json.optString(key));
        }
        return result;
    }

    public static void setExtras(Map<String, String> value) {
        extras = value;
    }

    public static void enter(String className, String method) {
        // enter and exit write the same text, the method name only, at TRACE, so the default INFO
        // level drops them.
        getInstance(className).write(Config.TRACE, method, null);
    }

    public static void exit(String className, String method) {
        getInstance(className).write(Config.TRACE, method, null);
    }

    public static void trace(String message) {
        getInstance(ClientSettings.class.getSimpleName()).write(Config.TRACE, message, null);
    }

    public static void logResponse(String message) {
        getInstance(ClientSettings.class.getSimpleName()).write(Config.DEBUG, message, null);
    }

    public void verbose(String message) {
        write(Config.TRACE, message, null);
    }

    public void debug(String message) {
        write(Config.DEBUG, message, null);
    }

    public void info(String message) {
        write(Config.INFO, message, null);
    }

    public void warn(String message) {
        write(Config.WARN, message, null);
    }

    public void warn(String message, Throwable t) {
        write(Config.WARN, message, t);
    }

    public void error(String message) {
        write(Config.ERROR, message, null);
    }

    public void error(String message, Throwable t) {
        write(Config.ERROR, message, t);
    }

    public void fatal(String message) {
        write(Config.FATAL, message, null);
    }

    public void log(String message, Throwable t) {
        write(Config.ERROR, message, t);
    }

    public void logException(String message, Throwable t) {
        write(Config.ERROR, message, t);
    }

    private void write(Config level, String message, Throwable t) {
        // Example: with the level at INFO, DEBUG compares as 1 minus 2, which is below 0, so it is
        // dropped. WARN compares as 3 minus 2, so it is written.
        if (!enabled || level.compareTo(config) < 0) {
            return;
        }
        // Extras print with Map.toString, for example "msg {user=a}".
        String text = extras.isEmpty() ? message : message + " " + extras;
        if (t != null) {
            text += '\n' + Log.getStackTraceString(t);
        }
        // Indexed by ordinal: TRACE maps to VERBOSE and FATAL maps to ASSERT.
        int[] priorities = {Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.ASSERT};
        // String.valueOf turns a null message into the text "null" before it reaches Log.println.
        Log.println(priorities[level.ordinal()], tag, String.valueOf(text));
    }
}

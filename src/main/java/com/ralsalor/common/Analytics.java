/*
 * Events are dropped until init stores the application. After that, each event and its metrics go
 * as one line to the shared logger: at INFO, or at ERROR with the throwable's stack trace.
 * ClientSettings' level and on/off switch can still suppress them.
 */
package com.ralsalor.common;

import android.app.Application;

import org.json.JSONObject;

/** Analytics events of the client runtime, written to its log. */
public final class Analytics {
    public enum MessageType { LIFECYCLE }

    public static final String PREFERENCES_NAME = Analytics.class.getName();
    public static final String DEVICE_INFO_KEY = "deviceInfoSent";

    private static final ClientSettings LOG = ClientSettings.getInstance(Analytics.class.getSimpleName());
    private static Application application;

    private Analytics() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static void log(String event, JSONObject metrics) {
        log(event, metrics, null);
    }

    public static void log(String event, JSONObject metrics, Throwable t) {
        if (application == null) {
            return;
        }
        // A null metrics object prints as the text "null".
        String line = event + ' ' + metrics;
        if (t == null) {
            LOG.info(line);
        } else {
            LOG.error(line, t);
        }
    }
}

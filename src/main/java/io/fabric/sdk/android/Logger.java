package io.fabric.sdk.android;

import android.util.Log;

/**
 * The framework's logger, handed out by Fabric.getLogger(): debug, verbose, info, warn and error
 * are the five levels; log(int, ...) logs at a given android.util.Log priority.
 */
public class Logger {
    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public void debug(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }

    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    public void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public void info(String tag, String message) {
        Log.i(tag, message);
    }

    public void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public void error(String tag, String message) {
        Log.e(tag, message);
    }

    public void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}

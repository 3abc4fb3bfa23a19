package io.fabric.sdk.android;

import android.util.Log;

/**
 * The framework's logger, handed out by c.h(): a and b to e are the five levels (debug, verbose,
 * info, warning, error); a(int, ...) logs at a given android.util.Log priority.
 */
public class l {
    public void a(String tag, String message) {
        Log.d(tag, message);
    }

    public void a(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }

    public void a(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    public void b(String tag, String message) {
        Log.v(tag, message);
    }

    public void c(String tag, String message) {
        Log.i(tag, message);
    }

    public void d(String tag, String message) {
        Log.w(tag, message);
    }

    public void d(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public void e(String tag, String message) {
        Log.e(tag, message);
    }

    public void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}

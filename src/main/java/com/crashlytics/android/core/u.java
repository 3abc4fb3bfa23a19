package com.crashlytics.android.core;

/**
 * Sends a report; true on success.
 */
interface u {
    boolean a(t report);
}

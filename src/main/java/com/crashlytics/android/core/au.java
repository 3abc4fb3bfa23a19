package com.crashlytics.android.core;

/**
 * Trims a stack trace.
 */
interface au {
    StackTraceElement[] a(StackTraceElement[] stackTrace);
}

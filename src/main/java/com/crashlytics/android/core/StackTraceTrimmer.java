package com.crashlytics.android.core;

/**
 * Trims a stack trace.
 */
interface StackTraceTrimmer {
    StackTraceElement[] trim(StackTraceElement[] stackTrace);
}

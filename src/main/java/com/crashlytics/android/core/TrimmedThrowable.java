package com.crashlytics.android.core;

/**
 * A throwable as a report holds it: its class name, message, trimmed stack trace and cause.
 */
class TrimmedThrowable {
    final String className;
    final String message;
    final StackTraceElement[] stackTrace;
    final TrimmedThrowable cause;

    TrimmedThrowable(Throwable throwable, StackTraceTrimmer trimmer) {
        this.className = throwable.getClass().getName();
        this.message = throwable.getLocalizedMessage();
        this.stackTrace = trimmer.trim(throwable.getStackTrace());
        Throwable cause = throwable.getCause();
        this.cause = cause == null || cause == throwable ? null : new TrimmedThrowable(cause, trimmer);
    }
}

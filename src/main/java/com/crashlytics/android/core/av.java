package com.crashlytics.android.core;

/**
 * A throwable as a report holds it: a class name, b message, c trimmed stack trace, d cause.
 */
class av {
    final String a;
    final String b;
    final StackTraceElement[] c;
    final av d;

    av(Throwable throwable, au trimmer) {
        this.a = throwable.getClass().getName();
        this.b = throwable.getLocalizedMessage();
        this.c = trimmer.a(throwable.getStackTrace());
        Throwable cause = throwable.getCause();
        this.d = cause == null || cause == throwable ? null : new av(cause, trimmer);
    }
}

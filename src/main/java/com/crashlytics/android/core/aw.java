package com.crashlytics.android.core;

/**
 * A value that the session's app record carries.
 */
interface aw {
    String a();
}

package com.crashlytics.android.core;

/**
 * A hook that runs at start when the last run crashed.
 */
interface StartupHook {
    void run();
}

package com.crashlytics.android.core;

/**
 * Registers the crash kit's breadcrumb listener with an analytics library; true when it did.
 */
interface BreadcrumbBridge {
    boolean register();
}

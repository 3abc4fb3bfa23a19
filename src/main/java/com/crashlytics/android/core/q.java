package com.crashlytics.android.core;

/**
 * Hands the app's pinning information (aj) to the request factory.
 */
class q implements io.fabric.sdk.android.a.e.f {
    private final aj pinningInfo;

    q(aj pinningInfo) {
        this.pinningInfo = pinningInfo;
    }
}

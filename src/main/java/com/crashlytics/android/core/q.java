package com.crashlytics.android.core;

/**
 * Hands the app's pinning information (aj) to the request factory.
 */
class q implements io.fabric.sdk.android.services.network.PinningInfoProvider {
    private final aj pinningInfo;

    q(aj pinningInfo) {
        this.pinningInfo = pinningInfo;
    }
}

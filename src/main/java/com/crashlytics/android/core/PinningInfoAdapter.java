package com.crashlytics.android.core;

/**
 * Hands the app's pinning information (PinningInfo) to the request factory.
 */
class PinningInfoAdapter implements io.fabric.sdk.android.services.network.PinningInfoProvider {
    private final PinningInfo pinningInfo;

    PinningInfoAdapter(PinningInfo pinningInfo) {
        this.pinningInfo = pinningInfo;
    }
}

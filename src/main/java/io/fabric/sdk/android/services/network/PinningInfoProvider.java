package io.fabric.sdk.android.services.network;

/**
 * Certificate pinning information that an app hands to a request factory through
 * HttpRequestFactory.setPinningInfo(PinningInfoProvider).
 */
public interface PinningInfoProvider {
}

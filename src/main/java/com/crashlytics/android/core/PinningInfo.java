package com.crashlytics.android.core;

/**
 * Certificate pinning information that an app can give the kit.
 */
public interface PinningInfo {
}

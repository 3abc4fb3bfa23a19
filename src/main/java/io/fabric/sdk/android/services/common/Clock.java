package io.fabric.sdk.android.services.common;

/**
 * A clock: currentTimeMillis() is the current time in milliseconds.
 */
public interface Clock {
    long currentTimeMillis();
}

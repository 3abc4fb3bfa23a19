/*
 * Gives the Clock the wall-clock time in milliseconds since the epoch.
 */
package io.fabric.sdk.android.services.common;

/**
 * The system clock.
 */
public class SystemTimeClock implements Clock {
    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}

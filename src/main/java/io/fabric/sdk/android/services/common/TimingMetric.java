package io.fabric.sdk.android.services.common;

import android.os.SystemClock;

/**
 * Times one named step: startMeasuring() starts it, stopMeasuring() logs how long it took under
 * the tag.
 */
public class TimingMetric {
    private final String eventName;
    private final String tag;
    private long startTime;

    public TimingMetric(String name, String tag) {
        this.eventName = name;
        this.tag = tag;
    }

    public synchronized void startMeasuring() {
        startTime = SystemClock.elapsedRealtime();
    }

    public synchronized void stopMeasuring() {
        io.fabric.sdk.android.Fabric.getLogger().debug(tag, eventName + ": " + (SystemClock.elapsedRealtime() - startTime) + "ms");
    }
}

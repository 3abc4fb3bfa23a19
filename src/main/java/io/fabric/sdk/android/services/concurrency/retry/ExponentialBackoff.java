package io.fabric.sdk.android.services.concurrency.retry;

/**
 * Exponential backoff: base milliseconds times power to the number of retries.
 */
public class ExponentialBackoff implements Backoff {
    private final long baseTimeMillis;
    private final int power;

    public ExponentialBackoff(long baseMillis, int power) {
        this.baseTimeMillis = baseMillis;
        this.power = power;
    }

    @Override
    public long getDelayMillis(int retries) {
        return (long) (baseTimeMillis * Math.pow(power, retries));
    }
}

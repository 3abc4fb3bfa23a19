package io.fabric.sdk.android.services.concurrency.retry;

/**
 * A backoff: getDelayMillis(retries) is the delay in milliseconds before the next try.
 */
public interface Backoff {
    long getDelayMillis(int retries);
}

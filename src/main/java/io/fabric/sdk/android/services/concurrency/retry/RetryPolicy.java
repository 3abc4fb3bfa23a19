package io.fabric.sdk.android.services.concurrency.retry;

/**
 * A retry limit: canRetry(retries) tells whether that many retries are still allowed.
 */
public class RetryPolicy {
    private final int maxRetries;

    public RetryPolicy(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public boolean canRetry(int retries) {
        return retries <= maxRetries;
    }
}

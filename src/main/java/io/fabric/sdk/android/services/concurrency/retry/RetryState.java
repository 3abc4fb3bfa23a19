package io.fabric.sdk.android.services.concurrency.retry;

/**
 * Where a series of retries stands: getRetryDelay() the delay before the next try,
 * nextRetryState() the state after one more failure (the count stops at the limit),
 * initialRetryState() the state after a success.
 */
public class RetryState {
    private final Backoff backoff;
    private final RetryPolicy retryPolicy;
    private final int retryCount;

    public RetryState(Backoff backoff, RetryPolicy retryPolicy) {
        this(backoff, retryPolicy, 0);
    }

    private RetryState(Backoff backoff, RetryPolicy retryPolicy, int retries) {
        this.backoff = backoff;
        this.retryPolicy = retryPolicy;
        this.retryCount = retries;
    }

    public long getRetryDelay() {
        return backoff.getDelayMillis(retryCount);
    }

    public RetryState nextRetryState() {
        return new RetryState(backoff, retryPolicy, retryPolicy.canRetry(retryCount + 1) ? retryCount + 1 : retryCount);
    }

    public RetryState initialRetryState() {
        return new RetryState(backoff, retryPolicy, 0);
    }
}

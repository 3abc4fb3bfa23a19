/*
 * Wraps the upload request with a rate limiter. A send is attempted only when RollOverChecker
 * allows it at the current time. A success resets the checker, and a failure records the time so
 * that later sends wait according to the backoff.
 */
package com.crashlytics.android.answers;

import java.io.File;
import java.util.List;

class RetryingFileSender implements io.fabric.sdk.android.services.events.FilesSender {
    private final SessionEventUploadRequest fileSender;
    private final RollOverChecker rateLimiter;

    public static RetryingFileSender create(SessionEventUploadRequest fileSender) {
        // The backoff starts from 1000 ms and gets 10% random variation; RetryPolicy(5) is
        // combined with it in the RetryState.
        io.fabric.sdk.android.services.concurrency.retry.ExponentialBackoff backoff = new io.fabric.sdk.android.services.concurrency.retry.ExponentialBackoff(1000L, 8);
        double randomness = 0.1D;
        RandomizedBackoff randomizedBackoff = new RandomizedBackoff(backoff, randomness);
        io.fabric.sdk.android.services.concurrency.retry.RetryPolicy rollOverRetryLimit = new io.fabric.sdk.android.services.concurrency.retry.RetryPolicy(5);
        io.fabric.sdk.android.services.concurrency.retry.RetryState retryPolicy = new io.fabric.sdk.android.services.concurrency.retry.RetryState(randomizedBackoff, rollOverRetryLimit);
        RollOverChecker rollOverChecker = new RollOverChecker(retryPolicy);
        return new RetryingFileSender(fileSender, rollOverChecker);
    }

    RetryingFileSender(SessionEventUploadRequest fileSender, RollOverChecker rateLimiter) {
        this.fileSender = fileSender;
        this.rateLimiter = rateLimiter;
    }

    @Override
    public boolean send(List<File> files) {
        long rollOverAt = System.nanoTime();
        // The nanoTime reading is both the time checked here and, on failure, the time recorded.
        if (this.rateLimiter.shouldRollOver(rollOverAt)) {
            boolean send = this.fileSender.send(files);
            if (send) {
                this.rateLimiter.reset();
            } else {
                this.rateLimiter.recordRollOver(rollOverAt);
            }

            return send;
        } else {
            // A refusal without any network call returns false, which EnabledEventsStrategy.flush
            // treats as a failed send, so the files are kept.
            return false;
        }
    }
}

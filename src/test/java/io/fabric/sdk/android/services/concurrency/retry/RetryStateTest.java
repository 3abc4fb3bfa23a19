/*
 * Checks RetryState with an exponential backoff of 1000 ms and factor 8 under a two-retry policy:
 * 1000 first, 1000 × 8 × 8 = 64000 after two retries, still 64000 after a third, and back to 1000
 * on reset.
 */
package io.fabric.sdk.android.services.concurrency.retry;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** RetryState over an exponential backoff: delays grow per failure up to the limit. */
public class RetryStateTest {
    @Test
    public void delaysGrowUpToTheRetryLimitAndResetAfterSuccess() {
        RetryState state = new RetryState(new ExponentialBackoff(1000L, 8), new RetryPolicy(2));
        assertEquals(1000L, state.getRetryDelay());

        state = state.nextRetryState().nextRetryState();
        assertEquals(64000L, state.getRetryDelay());
        assertEquals(64000L, state.nextRetryState().getRetryDelay());

        assertEquals(1000L, state.initialRetryState().getRetryDelay());
    }
}

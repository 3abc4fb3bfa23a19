package io.fabric.sdk.android.a.c.a;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The retry state a.c.a.e over an exponential backoff: delays grow per failure up to the limit. */
public class RetryStateTest {
    @Test
    public void delaysGrowUpToTheRetryLimitAndResetAfterSuccess() {
        e state = new e(new c(1000L, 8), new b(2));
        assertEquals(1000L, state.a());

        state = state.b().b();
        assertEquals(64000L, state.a());
        assertEquals(64000L, state.b().a());

        assertEquals(1000L, state.c().a());
    }
}

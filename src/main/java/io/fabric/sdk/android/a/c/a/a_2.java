package io.fabric.sdk.android.a.c.a;

/**
 * A backoff: a(retries) is the delay in milliseconds before the next try.
 */
public interface a_2 {
    long a(int retries);
}

package io.fabric.sdk.android.a.b;

/**
 * A clock: a() is the current time in milliseconds.
 */
public interface k {
    long a();
}

package io.fabric.sdk.android.a.c;

/**
 * How urgent a task is.
 */
public enum e {
    HIGH,
    IMMEDIATE
}

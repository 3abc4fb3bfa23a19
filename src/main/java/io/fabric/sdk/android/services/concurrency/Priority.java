package io.fabric.sdk.android.services.concurrency;

/**
 * How urgent a task is.
 */
public enum Priority {
    HIGH,
    IMMEDIATE
}

package io.fabric.sdk.android.services.concurrency;

/**
 * Something that other tasks may depend on: await() waits until it has finished.
 */
public interface Dependency {
    void await() throws InterruptedException;
}

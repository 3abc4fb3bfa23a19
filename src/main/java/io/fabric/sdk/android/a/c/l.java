package io.fabric.sdk.android.a.c;

/**
 * Something that other tasks may depend on: f() waits until it has finished.
 */
public interface l {
    void f() throws InterruptedException;
}

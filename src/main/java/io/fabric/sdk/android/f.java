package io.fabric.sdk.android;

/**
 * Told how a kit's start ended: a(result) when it ran, a(exception) when it was cancelled.
 */
public interface f<T> {
    void a(T result);

    void a(Exception exception);
}

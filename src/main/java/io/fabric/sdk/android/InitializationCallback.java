package io.fabric.sdk.android;

/**
 * Told how a kit's start ended: success(result) when it ran, failure(exception) when it was
 * cancelled.
 */
public interface InitializationCallback<T> {
    void success(T result);

    void failure(Exception exception);
}

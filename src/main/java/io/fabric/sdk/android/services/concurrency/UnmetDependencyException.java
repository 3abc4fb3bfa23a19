package io.fabric.sdk.android.services.concurrency;

/**
 * Thrown when a kit's prerequisites are not met.
 */
public class UnmetDependencyException extends RuntimeException {
    public UnmetDependencyException(String message) {
        super(message);
    }
}

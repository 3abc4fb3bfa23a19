package io.fabric.sdk.android;

/**
 * The failure handed to a kit's init callback when its start was cancelled.
 */
public class InitializationException extends Exception {
    public InitializationException(String message) {
        super(message);
    }
}

package io.fabric.sdk.android;

/**
 * The failure handed to a kit's init callback when its start was cancelled.
 */
public class g extends Exception {
    public g(String message) {
        super(message);
    }
}

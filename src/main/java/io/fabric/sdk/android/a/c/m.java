package io.fabric.sdk.android.a.c;

/**
 * Thrown when a kit's prerequisites are not met.
 */
public class m extends RuntimeException {
    public m(String message) {
        super(message);
    }
}

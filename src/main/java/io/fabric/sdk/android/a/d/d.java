package io.fabric.sdk.android.a.d;

/**
 * Told of each file rolled over.
 */
public interface d {
    void a(String rolledOverFileName);
}

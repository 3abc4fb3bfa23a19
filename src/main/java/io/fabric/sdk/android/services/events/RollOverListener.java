package io.fabric.sdk.android.services.events;

/**
 * Told of each file rolled over.
 */
public interface RollOverListener {
    void onRollOver(String rolledOverFileName);
}

package io.fabric.sdk.android.services.events;

import java.io.IOException;

/**
 * Turns an event into the bytes of one record.
 */
public interface EventTransform<T> {
    byte[] toBytes(T event) throws IOException;
}

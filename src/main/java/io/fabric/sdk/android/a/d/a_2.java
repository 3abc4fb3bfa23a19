package io.fabric.sdk.android.a.d;

import java.io.IOException;

/**
 * Turns an event into the bytes of one record.
 */
public interface a_2<T> {
    byte[] a(T event) throws IOException;
}

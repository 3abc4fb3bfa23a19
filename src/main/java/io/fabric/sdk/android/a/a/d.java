package io.fabric.sdk.android.a.a;

import android.content.Context;

/**
 * Loads a value for a cache.
 */
public interface d<T> {
    T b(Context context);
}

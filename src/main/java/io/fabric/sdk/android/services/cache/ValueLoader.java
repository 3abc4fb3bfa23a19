package io.fabric.sdk.android.services.cache;

import android.content.Context;

/**
 * Loads a value for a cache.
 */
public interface ValueLoader<T> {
    T load(Context context);
}

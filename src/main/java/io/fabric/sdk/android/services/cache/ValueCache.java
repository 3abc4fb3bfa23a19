package io.fabric.sdk.android.services.cache;

import android.content.Context;

/**
 * A value cache: get(context, loader) gives the cached value, loading it with loader when absent.
 */
public interface ValueCache<T> {
    T get(Context context, ValueLoader<T> loader);
}

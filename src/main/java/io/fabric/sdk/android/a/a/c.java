package io.fabric.sdk.android.a.a;

import android.content.Context;

/**
 * A value cache: a(context, loader) gives the cached value, loading it with loader when absent.
 */
public interface c<T> {
    T a(Context context, d<T> loader);
}

package io.fabric.sdk.android.services.cache;

import android.content.Context;

public abstract class AbstractValueCache<T> implements ValueCache<T> {
    private final ValueCache<T> childCache;

    protected abstract T getCached(Context context);

    protected abstract void cacheValue(Context context, T value);

    public AbstractValueCache(ValueCache<T> cache) {
        this.childCache = cache;
    }

    /**
     * Synchronized, so concurrent callers get one load. A stored value is returned as is;
     * otherwise the chained cache, or the loader if there is none, supplies it.
     */
    @Override
    public final synchronized T get(Context context, ValueLoader<T> loader) {
        T value;
        value = getCached(context);
        if (value == null) {
            value = this.childCache != null ? this.childCache.get(context, loader) : loader.load(context);
            cache(context, value);
        }
        return value;
    }

    private void cache(Context context, T value) {
        // A null loaded value throws instead of being stored.
        if (value == null) {
            throw new NullPointerException();
        }
        cacheValue(context, value);
    }
}

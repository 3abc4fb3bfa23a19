package io.fabric.sdk.android.services.cache;

import android.content.Context;

/**
 * A cache in memory: the first load is kept for the life of the process.
 */
public class MemoryValueCache<T> extends AbstractValueCache<T> {
    private T value;

    public MemoryValueCache() {
        super(null);
    }

    @Override
    protected T getCached(Context context) {
        return this.value;
    }

    @Override
    protected void cacheValue(Context context, T value) {
        this.value = value;
    }
}

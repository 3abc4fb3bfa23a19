package io.fabric.sdk.android.a.a;

import android.content.Context;

public abstract class a_2<T> implements c<T> {
    private final c<T> a;

    protected abstract T a(Context context);

    protected abstract void a(Context context, T value);

    public a_2(c<T> cache) {
        this.a = cache;
    }

    /**
     * Synchronized, so concurrent callers get one load. A stored value is returned as is;
     * otherwise the chained cache, or the loader if there is none, supplies it.
     */
    @Override
    public final synchronized T a(Context context, d<T> loader) {
        T value;
        value = a(context);
        if (value == null) {
            value = this.a != null ? this.a.a(context, loader) : loader.b(context);
            b(context, value);
        }
        return value;
    }

    private void b(Context context, T value) {
        // A null loaded value throws instead of being stored.
        if (value == null) {
            throw new NullPointerException();
        }
        a(context, value);
    }
}

package io.fabric.sdk.android.a.a;

import android.content.Context;

/**
 * A cache in memory: the first load is kept for the life of the process.
 */
public class b<T> extends a_2<T> {
    private T value;

    public b() {
        super(null);
    }

    @Override
    protected T a(Context context) {
        return this.value;
    }

    @Override
    protected void a(Context context, T value) {
        this.value = value;
    }
}

package io.fabric.sdk.android.a.c;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A Callable for the framework's executor, which runs it once the tasks added with a(l) have
 * finished.
 */
public abstract class g<V> implements Callable<V> {
    private final Collection<l> a = new CopyOnWriteArrayList<>();

    public abstract e b();

    public void a(l dependency) {
        a.add(dependency);
    }

    public Collection<l> c() {
        return a;
    }
}

package io.fabric.sdk.android.services.concurrency;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A Callable for the framework's executor, which runs it once the tasks added with
 * addDependency(Dependency) have finished.
 */
public abstract class PriorityCallable<V> implements Callable<V> {
    private final Collection<Dependency> dependencies = new CopyOnWriteArrayList<>();

    public abstract Priority getPriority();

    public void addDependency(Dependency dependency) {
        dependencies.add(dependency);
    }

    public Collection<Dependency> getDependencies() {
        return dependencies;
    }
}

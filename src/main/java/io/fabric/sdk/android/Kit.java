/*
 * Base of each kit. Fabric injects the context, the instance, the callback and the id source, then
 * starts the kit's initialization task. That task calls the kit's onPreExecute, doInBackground,
 * and onPostExecute or onCancelled. The DependsOn annotation drives both the sort order and which
 * tasks this kit's task waits for.
 */
package io.fabric.sdk.android;

import android.content.Context;

import io.fabric.sdk.android.services.common.IdManager;

import java.io.File;
import java.util.Collection;

import strings.StringTable;

/**
 * Natural ordering delegates to compareByDependencies(Kit), which orders kits by declared
 * dependencies.
 */
public abstract class Kit<Result> implements Comparable {
    Context context;
    Fabric fabric;
    /**
     * Read from the runtime class when the kit is built; null when the class has no DependsOn.
     */
    final io.fabric.sdk.android.services.concurrency.DependsOn dependsOnAnnotation = getClass().getAnnotation(io.fabric.sdk.android.services.concurrency.DependsOn.class);
    InitializationTask<Result> initializationTask = new InitializationTask<>(this);
    InitializationCallback<Result> initializationCallback;
    IdManager idManager;

    protected abstract Result doInBackground();

    public abstract String getVersion();

    public abstract String getIdentifier();

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException when o isn't a Kit.
        return compareByDependencies((Kit) o);
    }

    void injectParameters(Context context, Fabric fabric, InitializationCallback<Result> initializationCallback, IdManager provider) {
        this.fabric = fabric;
        // Wrapped so getFilesDir() points to a subfolder named by getPath().
        this.context = new KitContext(context, getIdentifier(), getPath());
        this.initializationCallback = initializationCallback;
        this.idManager = provider;
    }

    final void startInitialization() {
        // Needs injectParameters first, as fabric is null until then.
        this.initializationTask.executeOnExecutor(this.fabric.getExecutorService(), new Void[]{null});
    }

    protected IdManager getIdManager() {
        return this.idManager;
    }

    public Context getContext() {
        return this.context;
    }

    public Fabric getFabric() {
        return this.fabric;
    }

    public String getPath() {
        // The fixed prefix, the platform separator, then getIdentifier().
        return StringTable.get(4181) + File.separator + getIdentifier();
    }

    /**
     * Returning false makes InitializationTask cancel the task, and the kit's doInBackground is
     * then skipped.
     */
    protected boolean onPreExecute() {
        return true;
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    // Kits that depend on another kit sort after it; annotated kits sort after unannotated ones.
    public int compareByDependencies(Kit kit) {
        if (dependsOn(kit)) {
            return 1;
        }
        if (kit.dependsOn(this)) {
            return -1;
        }
        if (hasDependsOnAnnotation() && !kit.hasDependsOnAnnotation()) {
            return 1;
        }
        // Reached unless only this kit is annotated. Both annotated or both unannotated give 0,
        // and only the other being annotated falls through to -1. Example: if A lists B,
        // A.compareTo(B) is 1 and B.compareTo(A) is -1.
        if (hasDependsOnAnnotation() || !kit.hasDependsOnAnnotation()) {
            return 0;
        }
        return -1;
    }

    /**
     * True only when this kit is annotated and a listed class is assignable from kit's class, so
     * subclasses of a dependency also match.
     */
    boolean dependsOn(Kit kit) {
        boolean found = false;
        if (hasDependsOnAnnotation()) {
            for (Class dependencyClass : this.dependsOnAnnotation.value()) {
                if (dependencyClass.isAssignableFrom(kit.getClass())) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    boolean hasDependsOnAnnotation() {
        return this.dependsOnAnnotation != null;
    }

    protected Collection<io.fabric.sdk.android.services.concurrency.Dependency> getDependencies() {
        return this.initializationTask.getDependencies();
    }
}

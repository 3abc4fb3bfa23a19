/*
 * Runs a task in stages across threads. onPreExecute runs on the thread that calls
 * executeOnExecutor. On the executor, the task waits for each dependency in turn, then runs
 * doInBackground. Finally it posts onPostExecute or onCancelled to the main looper. Other tasks
 * block on the finished latch through await, and the latch opens whether the work completes, is
 * interrupted or throws.
 */
package io.fabric.sdk.android.services.concurrency;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A task in the way of Android's AsyncTask: onPreExecute() runs on the caller's thread,
 * doInBackground(Params...) on the executor once the tasks added with addDependency(Dependency)
 * have finished, then onPostExecute(Result) on the main thread, or onCancelled(Result) if the task
 * was cancelled. Others wait for it through await().
 */
public abstract class PriorityAsyncTask<Params, Progress, Result> implements Dependency {
    private final Collection<Dependency> dependencies = new CopyOnWriteArrayList<>();
    /**
     * Set once by cancel, so a second call returns false; it does not stop doInBackground, it only
     * picks onCancelled over onPostExecute.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private final CountDownLatch finished = new CountDownLatch(1);

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    public abstract Priority getPriority();

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return cancelled.compareAndSet(false, true);
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public Collection<Dependency> getDependencies() {
        return dependencies;
    }

    public void addDependency(Dependency dependency) {
        dependencies.add(dependency);
    }

    @Override
    public void await() throws InterruptedException {
        finished.await();
    }

    public final void executeOnExecutor(ExecutorService executor, final Params... params) {
        onPreExecute();
        executor.execute(() -> {
            final Result result;
            try {
                for (Dependency dependency : getDependencies()) {
                    dependency.await();
                }
                result = doInBackground(params);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // An interrupted wait skips doInBackground and posts no callback; the interrupt
                // flag is restored for the executor's thread.
                return;
            } finally {
                // Counted down in finally, so waiting tasks are released even when a dependency
                // wait is interrupted or doInBackground throws.
                finished.countDown();
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                // Read on the main thread when the post runs, so a cancel made while
                // doInBackground was running still routes the result to onCancelled.
                if (isCancelled()) {
                    onCancelled(result);
                } else {
                    onPostExecute(result);
                }
            });
        });
    }
}

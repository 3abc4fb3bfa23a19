/*
 * Runs work on a supplied ExecutorService and turns failures into log entries instead of
 * exceptions. Callers get null in place of a result or Future whenever the executor rejects the
 * task or the task fails, so every caller must handle null.
 */
package com.crashlytics.android.core;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import strings.StringTable;

class TaskExecutor {
    private final ExecutorService executor;

    public TaskExecutor(final ExecutorService executor) {
        this.executor = executor;
    }

    <T> T submitAndWait(final Callable<T> callable) {
        T result = null;
        try {
            // On the main thread the wait is capped at 4 seconds; a timeout is logged and yields
            // null, and the task keeps running because it is not cancelled. Other threads wait
            // until the task finishes.
            final boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();
            if (isMainThread) {
                final int timeoutInSeconds = 4;
                result = executor.submit(callable)
                    .get(timeoutInSeconds, TimeUnit.SECONDS);
            } else {
                result = executor.submit(callable).get();
            }

        } catch (final RejectedExecutionException e) {
            // A rejected submission is logged at debug level only. Every other failure, including
            // a timeout or an exception from the callable, is logged as an error.
            io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(1497), StringTable.get(1498));
        } catch (final Exception e) {
            io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(1495), StringTable.get(1496), e);
        }

        return result;
    }

    Future<?> submitRunnable(final Runnable runnable) {
        try {
            // The wrapper catches whatever the runnable throws, so the returned Future completes
            // normally and get never reports the failure.
            return executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } catch (final Exception e) {
                        io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(8646), StringTable.get(8647), e);
                    }
                }
            });
        } catch (final RejectedExecutionException e) {
            io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(1499), StringTable.get(1500));
            return null;
        }
    }

    <T> Future<T> submitCallable(final Callable<T> callable) {
        try {
            // In the same way, a failing callable completes its Future with null rather than an
            // exception.
            return executor.submit(new Callable<T>() {
                @Override
                public T call() {
                    try {
                        return callable.call();
                    } catch (final Exception e) {
                        io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(8680), StringTable.get(8681), e);
                        return null;
                    }
                }
            });
        } catch (final RejectedExecutionException e) {
            io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(1501), StringTable.get(1502));
            return null;
        }
    }
}

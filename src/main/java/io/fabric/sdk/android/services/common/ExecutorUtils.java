/*
 * Creates single-thread executors whose only worker is a daemon thread with the caller's name, so
 * the worker does not keep the process alive once the other threads end.
 */
package io.fabric.sdk.android.services.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Single-thread executors whose daemon thread carries the given name.
 */
public class ExecutorUtils {
    public static ExecutorService buildSingleThreadExecutor(String name) {
        return Executors.newSingleThreadExecutor(runnable -> newDaemonThread(name, runnable));
    }

    public static ScheduledExecutorService buildSingleThreadScheduledExecutor(String name) {
        return Executors.newSingleThreadScheduledExecutor(runnable -> newDaemonThread(name, runnable));
    }

    private static Thread newDaemonThread(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        // Must be set before the thread starts; the executor starts it later.
        thread.setDaemon(true);
        return thread;
    }
}

package io.fabric.sdk.android.a.b;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Single-thread executors whose daemon thread carries the given name.
 */
public class n {
    public static ExecutorService a(String name) {
        return Executors.newSingleThreadExecutor(runnable -> c(name, runnable));
    }

    public static ScheduledExecutorService b(String name) {
        return Executors.newSingleThreadScheduledExecutor(runnable -> c(name, runnable));
    }

    private static Thread c(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }
}

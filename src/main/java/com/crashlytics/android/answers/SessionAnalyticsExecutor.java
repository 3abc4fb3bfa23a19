package com.crashlytics.android.answers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Tells its listeners when the app has gone to the background: a pause not followed by a resume
 * within BACKGROUND_DELAY_MS. Only when flushing on background is on.
 */
class SessionAnalyticsExecutor {
    /** Called on the executor once the app is in the background. */
    interface BackgroundListener {
        void onBackground();
    }

    static final long BACKGROUND_DELAY_MS = 5000L;

    private final ScheduledExecutorService executor;
    private final List<BackgroundListener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicReference<ScheduledFuture<?>> pending = new AtomicReference<>();
    private volatile boolean flushOnBackground = true;

    SessionAnalyticsExecutor(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    void addListener(BackgroundListener listener) {
        this.listeners.add(listener);
    }

    void setFlushOnBackground(boolean flushOnBackground) {
        this.flushOnBackground = flushOnBackground;
    }

    void onResume() {
        ScheduledFuture<?> future = this.pending.getAndSet(null);
        if (future != null) {
            future.cancel(false);
        }
    }

    void onPause() {
        if (this.flushOnBackground && this.pending.get() == null) {
            this.pending.set(this.executor.schedule(new Runnable() {
                public void run() {
                    SessionAnalyticsExecutor.this.pending.set(null);
                    for (BackgroundListener listener : SessionAnalyticsExecutor.this.listeners) {
                        listener.onBackground();
                    }
                }
            }, BACKGROUND_DELAY_MS, TimeUnit.MILLISECONDS));
        }
    }
}

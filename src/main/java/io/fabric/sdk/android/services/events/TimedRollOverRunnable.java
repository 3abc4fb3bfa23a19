package io.fabric.sdk.android.services.events;

import android.content.Context;

/**
 * The timed roll-over: rolls the working file over, and stops the timer when there was nothing to
 * roll.
 */
public class TimedRollOverRunnable implements Runnable {
    private final Context context;
    private final EventsStrategy strategy;

    public TimedRollOverRunnable(Context context, EventsStrategy strategy) {
        this.context = context;
        this.strategy = strategy;
    }

    @Override
    public void run() {
        try {
            io.fabric.sdk.android.services.common.CommonUtils.logDebug(context, "timed roll-over");
            if (!strategy.rollFileOver()) {
                strategy.cancelTimedRollOver();
            }
        } catch (Exception ex) {
            io.fabric.sdk.android.services.common.CommonUtils.logError(context, "timed roll-over failed", ex);
        }
    }
}

package io.fabric.sdk.android.a.d;

import android.content.Context;

/**
 * The timed roll-over: rolls the working file over, and stops the timer when there was nothing to
 * roll.
 */
public class i implements Runnable {
    private final Context a;
    private final e b;

    public i(Context context, e strategy) {
        this.a = context;
        this.b = strategy;
    }

    @Override
    public void run() {
        try {
            io.fabric.sdk.android.services.common.CommonUtils.logDebug(a, "timed roll-over");
            if (!b.c()) {
                b.d();
            }
        } catch (Exception ex) {
            io.fabric.sdk.android.services.common.CommonUtils.logError(a, "timed roll-over failed", ex);
        }
    }
}

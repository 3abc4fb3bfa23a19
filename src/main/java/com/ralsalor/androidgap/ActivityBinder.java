package com.ralsalor.androidgap;

import android.app.Activity;

/** Holds the activity that the hybrid runtime is attached to. */
public class ActivityBinder {
    private static final ActivityBinder instance = new ActivityBinder();
    private Activity activity;

    public static ActivityBinder getInstance() {
        return instance;
    }

    public synchronized void attach(Activity activity) {
        this.activity = activity;
    }

    public synchronized void detach() {
        activity = null;
    }
}

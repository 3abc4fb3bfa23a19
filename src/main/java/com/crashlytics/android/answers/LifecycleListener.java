/*
 * Turns four activity lifecycle callbacks into session events on the AnswersInitializer, and also
 * tells SessionAnalyticsExecutor when an activity resumes or pauses. The create, destroy and
 * save-state callbacks do nothing.
 */
package com.crashlytics.android.answers;

import android.app.Activity;
import android.os.Bundle;

class LifecycleListener extends io.fabric.sdk.android.ActivityLifecycleManager.Callbacks {
    private final AnswersInitializer controller;
    private final SessionAnalyticsExecutor sessionMonitor;

    public LifecycleListener(AnswersInitializer controller, SessionAnalyticsExecutor sessionMonitor) {
        this.controller = controller;
        this.sessionMonitor = sessionMonitor;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.controller.onLifecycle(activity, SessionEvent.Type.START);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // On both resume and pause, the lifecycle event is recorded before the session monitor is
        // told.
        this.controller.onLifecycle(activity, SessionEvent.Type.RESUME);
        this.sessionMonitor.onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        this.controller.onLifecycle(activity, SessionEvent.Type.PAUSE);
        this.sessionMonitor.onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        this.controller.onLifecycle(activity, SessionEvent.Type.STOP);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}

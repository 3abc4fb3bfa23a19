package com.crashlytics.android.beta;

import android.app.Activity;

import java.util.concurrent.ExecutorService;

/**
 * Enabled when an activity of the app starts; the update check then runs on the given executor.
 */
class ExecutorBetaInitializer extends AbstractBetaInitializer {
  private final ExecutorService executorService;

  ExecutorBetaInitializer(io.fabric.sdk.android.ActivityLifecycleManager lifecycleManager, ExecutorService executorService) {
    this.executorService = executorService;
    lifecycleManager.registerCallbacks(new io.fabric.sdk.android.ActivityLifecycleManager.Callbacks() {
      @Override
      public void onActivityStarted(Activity activity) {
        if (markEnabled()) {
          ExecutorBetaInitializer.this.executorService.submit(new Runnable() {
            public void run() {
              checkForUpdates();
            }
          });
        }
      }
    });
  }
}

package com.talratia.taz.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;

import com.talratia.tas.atasImpl;

/**
 * The agent's background service. atasImpl starts it with an intent, or in job-scheduler mode schedules
 * it as a periodic job; the agent's own work runs in the native library.
 */
public class TasService extends JobService {

    /** Job-scheduler mode, as the last initialization saved it. */
    public static boolean useJobService(Context context) {
        return context.getSharedPreferences(atasImpl.prefsName, Context.MODE_PRIVATE)
                .getBoolean(atasImpl.keyJobScheduler, false);
    }

    /**
     * A start for the background stays until stopped; restarted by the system without its intent, the
     * service is started or stopped again as the saved settings say.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            atasImpl.restoreService(this);
            return START_NOT_STICKY;
        }
        return intent.getBooleanExtra(atasImpl.extraBackground, false) ? START_STICKY : START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}

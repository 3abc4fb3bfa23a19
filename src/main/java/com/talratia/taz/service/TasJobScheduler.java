package com.talratia.taz.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

/** Schedules the agent's service as one periodic job, and cancels it. */
public final class TasJobScheduler {
    private static final int JOB_ID = 1;

    private TasJobScheduler() {
    }

    public static void schedule(Context context, Class<?> service, long intervalMillis) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, service))
                .setPeriodic(intervalMillis)
                .build());
    }

    public static void cancel(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(JOB_ID);
    }
}

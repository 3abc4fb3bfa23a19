/*
 * Tests TasService against the settings that atasImpl keeps in its SharedPreferences.
 * onStartCommand returns START_STICKY for an intent carrying the background extra, and
 * START_NOT_STICKY for a plain intent or a null one. atasImpl.restoreService reads keyAutoStart
 * and keyJobScheduler to start the service, schedule it as a job, or leave no pending jobs when
 * automatic start is off.
 */
package com.talratia.taz.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talratia.tas.atasImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TasServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file that atasImpl reads, so edits here steer restoreService and
     * onStartCommand.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(atasImpl.prefsName, Context.MODE_PRIVATE);

    @Test
    public void startedByItsIntentTheServiceStaysForTheBackground() {
        Intent intent = new Intent(app, TasService.class).putExtra(atasImpl.extraBackground, true);
        TasService service = Robolectric.buildService(TasService.class, intent).create().get();

        assertEquals(Service.START_STICKY, service.onStartCommand(intent, 0, 1));
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(app, TasService.class), 0, 2));
    }

    @Test
    public void restoreFollowsTheSavedSettings() {
        // commit writes synchronously, so the value is stored before restoreService reads it.
        prefs.edit().putBoolean(atasImpl.keyAutoStart, true).commit();
        atasImpl.restoreService(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TasService.class.getName(), started.getComponent().getClassName());
        // The lookup defaults to true, so the assertion also fails if the extra is missing:
        // restore starts the service without the background flag.
        assertFalse(started.getBooleanExtra(atasImpl.extraBackground, true));

        // restarted by the system without its intent, with automatic start off: stopped
        prefs.edit().putBoolean(atasImpl.keyAutoStart, false).commit();
        TasService service = Robolectric.buildService(TasService.class).create().get();
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));
        // With automatic start off the service stops itself, which shows up as a stopped-service
        // request.
        assertEquals(TasService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // With both keys on, restore is expected to schedule a JobScheduler job for TasService.
        prefs.edit().putBoolean(atasImpl.keyAutoStart, true).putBoolean(atasImpl.keyJobScheduler, true).commit();
        atasImpl.restoreService(app);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(TasService.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());
        prefs.edit().putBoolean(atasImpl.keyAutoStart, false).commit();
        // Turning automatic start off and restoring again is expected to leave no pending jobs.
        atasImpl.restoreService(app);
        assertEquals(0, scheduler.getAllPendingJobs().size());
    }
}

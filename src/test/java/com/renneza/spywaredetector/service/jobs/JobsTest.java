/*
 * Checks the boot path and two scheduled jobs under Robolectric. A boot broadcast must leave job
 * 400 pending, and running JobBoot must start BackgroundService. JobHousekeeping (401) and
 * JobLicenseExpire (402) must each queue themselves again under their own id while doing their
 * work. Jobs are started by calling onStartJob directly on a service built by Robolectric, and the
 * pending list is read back from the JobScheduler. The housekeeping test registers a user against
 * MyPsStandIn, started fresh with no accounts, and stops that server in finally.
 */
package com.renneza.spywaredetector.service.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import com.renneza.module.myps.MyPsHelper;
import com.renneza.spywaredetector.DeviceStatus;
import com.renneza.spywaredetector.R;
import com.renneza.spywaredetector.receiver.BootUpReceiver;
import com.renneza.spywaredetector.service.BackgroundService;
import com.renneza.spywaredetector.velvera.database.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.brivotra.callback.AuthCallback;
import app.license.UserDetail;
import myps.MyPsStandIn;

/** Boot, and the jobs the system runs: each started through onStartJob as the scheduler would. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private DeviceStatus app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = TestApp.get();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Collects the ids of the jobs still pending, in the scheduler's order, so that a test can
     * compare them with List.of(id).
     */
    private List<Integer> pendingJobs() {
        List<Integer> ids = new ArrayList<>();
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) ids.add(job.getId());
        return ids;
    }

    /**
     * Builds parameters that carry only the job id, with null or false everywhere else. It returns
     * onStartJob's result; false tells the scheduler that the work finished inside the call.
     */
    private static boolean run(Class<? extends JobService> type, int id) {
        JobService job = Robolectric.buildService(type).create().get();
        return job.onStartJob(new JobParameters(null, null, id, null, null, null, 0, false, false, false, null, null, null));
    }

    /**
     * Asks the package manager which receivers are declared for BOOT_COMPLETED and looks for
     * BootUpReceiver by its class name.
     */
    private boolean bootReceiverListed() {
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0))
            if (info.activityInfo.name.equals(BootUpReceiver.class.getName())) return true;
        return false;
    }

    @Test
    public void bootSchedulesJobBootWhichStartsTheService() {
        assertTrue(bootReceiverListed());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcast receivers run on the main looper, so idling it delivers the boot broadcast
        // before the pending jobs are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of(400), pendingJobs());

        // A false result means JobBoot does its work inside onStartJob. The service it started is
        // then the next one recorded by the application's shadow.
        assertFalse(run(JobBoot.class, 400));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void housekeepingRechecksLicenceAndReschedules() throws Exception {
        MyPsStandIn.start();
        try {
            boolean[] loggedIn = {false};
            // The reply reaches MyPsHelper asynchronously, so the callback only sets a flag, and
            // await polls that flag.
            new MyPsHelper(app).register("Ann", "Lee", "ann", "ann@example.org", "Secret#123", new AuthCallback() {
                public void onSuccess(UserDetail user) {
                    loggedIn[0] = true;
                }

                public void onError(Throwable e) {
                }
            });
            TestApp.await(() -> loggedIn[0]);
            // An activation is stored by hand, as JSON with an id and a duration, for the job to
            // recheck.
            prefs.edit().putString("user_activation", "{\"activationId\":\"a1\",\"duration\":365}").commit();
            run(JobHousekeeping.class, 401);
            // The reschedule is checked right after onStartJob returns, before the asynchronous
            // licence check has finished.
            assertEquals(List.of(401), pendingJobs());
            // the stand-in licence server refuses, so the stored activation goes
            TestApp.await(() -> !prefs.contains("user_activation"));
        } finally {
            MyPsStandIn.stop();
        }
    }

    @Test
    public void licenseExpiryRemindsPaidUserAndReschedules() {
        // The date is one hour short of seven days from now, formatted as yyyyMMdd. Starting from
        // 00:30 it falls on the sixth calendar day ahead; starting from 10:00 it falls on the
        // seventh.
        String inSixDays = new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7) - TimeUnit.HOURS.toMillis(1)));
        prefs.edit().putString("expire_date", inSixDays).commit();
        run(JobLicenseExpire.class, 402);

        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1002);
        assertNotNull(reminder);
        assertEquals(app.getString(R.string.press_to_view), shadowOf(reminder).getContentText());
        // Besides posting the reminder, the job queues itself again under its own id, 402.
        assertEquals(List.of(402), pendingJobs());
    }
}

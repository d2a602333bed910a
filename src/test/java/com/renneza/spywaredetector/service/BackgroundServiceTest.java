/*
 * Robolectric tests for BackgroundService, as set up by its own create(): the foreground widget
 * notification, its broadcast buttons, alarms and jobs, the screen on and off handling, the
 * signature alarm and background scans. setUp stores consent and starts a local SignatureServer
 * before the service is created. That server offers a version with empty package and hash tables,
 * so every update gets a known answer and no scan finds anything. The helpers read notifications
 * by id, find alarms by the action of their saved intent, and look up the widget's PendingIntents
 * without creating them. The server is stopped after each test.
 */
package com.renneza.spywaredetector.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.google.gson.JsonParser;
import com.renneza.spywaredetector.DeviceStatus;
import com.renneza.spywaredetector.R;
import com.renneza.spywaredetector.velvera.database.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import scan.ScanManager;
import standin.SignatureServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    private final SignatureServer server = new SignatureServer();
    private DeviceStatus app;
    private SharedPreferences prefs;
    private BackgroundService service;

    @Before
    public void setUp() throws Exception {
        app = TestApp.get();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("policy", true).putBoolean("disclosure_accepted", true).commit();
        server.data = JsonParser.parseString("{version: 'dd-9', packages: {}, shas: {}}").getAsJsonObject();
        server.start();
        service = Robolectric.buildService(BackgroundService.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Notification notification(int id) {
        // The notification now posted under the id, or null once it is cancelled. Tests wait on it
        // with TestApp.await.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns the first scheduled alarm whose saved intent has the action, or null. This shows an
     * alarm consumed when fired and set again afterwards.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
        return null;
    }

    private Intent button(int requestCode, String action) {
        // FLAG_NO_CREATE yields an existing matching PendingIntent or null. This checks that the
        // service registered that request code and intent without registering one here. Matching
        // compares the action and package but not extras, so the saved intent is returned to check
        // them.
        PendingIntent intent = PendingIntent.getBroadcast(app, requestCode, new Intent(action).setPackage(app.getPackageName()),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        return intent == null ? null : shadowOf(intent).getSavedIntent();
    }

    @Test
    public void startRunsInForegroundWithWidgetAlarmsAndJobs() {
        // The widget is the foreground notification with id 1000. It uses the package's _widget
        // channel and the light layout by default.
        assertEquals(1000, shadowOf(service).getLastForegroundNotificationId());
        Notification widget = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.layout.layout_widget_light, widget.contentView.getLayoutId());
        assertEquals(app.getPackageName() + "_widget", widget.getChannelId());
        // The live_time button, with request code 10, carries manual-scan as true. The update
        // button uses request code 0.
        assertTrue(button(10, "com.renneza.spywaredetector.live_time").getBooleanExtra("manual-scan", false));
        assertNotNull(button(0, "com.renneza.spywaredetector.start_update"));

        assertNotNull(alarm(app.getPackageName() + "_signature_update"));
        assertNotNull(alarm(app.getPackageName() + "_notify_expire"));
        List<Integer> jobs = new ArrayList<>();
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) jobs.add(job.getId());
        // Both job ids must be pending; other jobs may be pending as well.
        assertTrue(jobs.contains(401) && jobs.contains(402));
    }

    @Test
    @Config(qualifiers = "night")
    public void darkModeUsesTheDarkWidget() {
        // The night qualifier switches the widget to the dark layout.
        assertEquals(R.layout.layout_widget_dark, shadowOf(service).getLastForegroundNotification().contentView.getLayoutId());
    }

    @Test
    public void screenOffThenOnRefreshesTheWidget() {
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // Screen state is set on the shadow PowerManager as well as broadcast, and each broadcast
        // is delivered by idling the main looper.
        shadowOf(power).turnScreenOn(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1000);

        // The widget notification was cancelled by hand after screen off. Its return after screen
        // on therefore shows that the service posted it again.
        shadowOf(power).turnScreenOn(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(notification(1000));
    }

    @Test
    public void signatureAlarmNotifiesNewVersionLogsItAndRearms() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(app.getPackageName() + "_signature_update");
        // Firing removes the alarm from the schedule. The update must then post notification 1001
        // naming the server's version, record it under statistics and set the alarm again.
        alarms().fireAlarm(alarm);
        assertNull(alarm(app.getPackageName() + "_signature_update"));
        TestApp.await(() -> notification(1001) != null);

        assertTrue(shadowOf(notification(1001)).getContentText().toString().contains("dd-9"));
        assertTrue(prefs.getString("statistics", "").contains("dd-9"));
        assertNotNull(alarm(app.getPackageName() + "_signature_update"));
    }

    @Test
    public void widgetUpdateButtonChecksWithToasts() throws Exception {
        // The first press reaches the server once and posts notification 1001. A second press
        // against the same version only toasts that nothing is new.
        app.sendBroadcast(button(0, "com.renneza.spywaredetector.start_update"));
        TestApp.await(() -> notification(1001) != null);
        assertEquals(1, server.entryRequests.size());

        // the same version again: the toast tells there is nothing new
        app.sendBroadcast(button(0, "com.renneza.spywaredetector.start_update"));
        TestApp.await(() -> app.getString(R.string.no_dd_live_signature_update).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void backgroundScanPostsResultAndCancelClearsIt() throws Exception {
        // The check-background extra on the live_time action starts a scan without Home. With
        // empty signature tables it ends with the device-safe title in notification 1003,
        // scanRunning false and no current task.
        app.sendBroadcast(new Intent("com.renneza.spywaredetector.live_time").setPackage(app.getPackageName()).putExtra("check-background", true));
        TestApp.await(() -> notification(1003) != null && !service.scanRunning
                && app.getString(R.string.device_safe).equals(shadowOf(notification(1003)).getContentTitle().toString()));
        assertNull(ScanManager.currentTask);

        // the scan's Cancel button; with no scan running, it clears the result notification
        app.sendBroadcast(button(0, "com.renneza.spywaredetector.cancel_live_scan"));
        TestApp.await(() -> notification(1003) == null);
    }
}

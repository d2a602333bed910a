/*
 * Runs daily around 2 pm to warn of an expiring license, then schedules itself again. With an
 * active subscription and a MyPs login without unlimited activation, it reads the stored
 * activation JSON and notifies only when 0, 2 or 6 whole days remain. With no login, an activated
 * app reads "expire_date" and notifies on every run, while a non-activated app only connects to
 * billing. Both notification paths use id 1002 and open MYPSMain.
 */
package com.renneza.spywaredetector.service.jobs;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.renneza.module.myps.activity.MYPSMain;
import com.renneza.module.myps.MyPsHelper;
import com.renneza.spywaredetector.R;
import com.renneza.spywaredetector.SubscriptionActivity;
import com.renneza.spywaredetector.activity.Settings;
import com.renneza.spywaredetector.service.BackgroundService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.license.CheckActivation;

import notification.Importance;

public class JobLicenseExpire extends JobService {

    private static final int JOB_ID = 402;

    public static void scheduleExpiryCheck(Context context) {
        ComponentName serviceName = new ComponentName(context, JobLicenseExpire.class);
        /** 2pm */
        final int CHECK_HOUR = 14;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // At or after 14:00, today's slot has passed, so the target moves to tomorrow. At 15:30
        // the target is tomorrow 14:00, about 22.5 h away; at 09:00 it is today 14:00, 5 h away.
        if (calendar.get(Calendar.HOUR_OF_DAY) >= CHECK_HOUR) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, CHECK_HOUR);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long startTime = calendar.getTimeInMillis() - new Date().getTime();
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, serviceName);
        builder.setMinimumLatency(startTime);
        // This gives the run a window from 14:00 to 17:00. No network is required.
        builder.setOverrideDeadline(startTime + TimeUnit.HOURS.toMillis(3));
        // Scheduling happens only on API 23 and later. Reusing JOB_ID 402 replaces a pending
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            //noinspection DataFlowIssue
            jobScheduler.schedule(builder.build());
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if (params.getJobId() == JOB_ID) {
            if (SubscriptionActivity.hasActiveSubscription(this)) {
                if (MyPsHelper.isLoggedIn(this)) {
                    if (!MyPsHelper.isUnlimitedActivation(this)) {
                        Gson gson = new Gson();
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                        CheckActivation ca = null;
                        // The value stays -1 when there is no token, no stored activation, a parse
                        // failure or a past date. None of those fire a notification.
                        long expires = -1;
                        if (prefs.getString("user_token", "") != null &&
                                !prefs.getString("user_token", "").equals("")) {
                            if (prefs.getString("user_activation", "") != null &&
                                    !prefs.getString("user_activation", "").isEmpty()) {
                                ca = gson.fromJson(prefs.getString("user_activation", ""), CheckActivation.class);
                                Objects.requireNonNull(ca);
                                try {
                                    long curDate = new Date().getTime();
                                    long expDate;
                                    long diff;
                                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                                    // The yyyyMMdd string parses as local midnight of that day.
                                    expDate = format.parse(ca.getExpirationDate()).getTime();
                                    if (expDate > curDate) {
                                        // toDays truncates. An expiry 2 days 20 hours away gives
                                        // 2, and 1 day 23 hours gives 1.
                                        diff = TimeUnit.MILLISECONDS.toDays(expDate - curDate);
                                    } else {
                                        diff = -1;
                                    }
                                    expires = diff;
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Only these three counts warn. A count of 0 means less than a day
                        // remains.
                        if (expires == 0 || expires == 2 || expires == 6) {
                            NotificationCompat.Builder Expire = BackgroundService.createNotificationBuilder(this, "notify_expire",
                                    getString(R.string.expiring_license), Importance.DEFAULT);
                            // For 0 the title uses the hours wording; otherwise the day count,
                            // such as "6", is formatted into expires_days.
                            Expire.setContentTitle(expires == 0 ? getString(R.string.expires_hours) : String.format(getString(R.string.expires_days), String.valueOf(expires)));
                            Expire.setContentText(getString(R.string.press_to_view));
                            // FLAG_IMMUTABLE is added only on API 23 and later; older versions
                            // pass FLAG_UPDATE_CURRENT alone.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Expire.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MYPSMain.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                            } else {
                                Expire.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MYPSMain.class), PendingIntent.FLAG_UPDATE_CURRENT));
                            }
                            Expire.setShowWhen(false);
                            // The fixed id 1002 replaces any earlier expiry notification instead
                            // of adding another.
                            NotificationManagerCompat.from(this).notify(1002, Expire.build());
                        }
                    }
                } else {
                    // With no MyPs login, the app's own activation is checked. When it is not
                    // activated, connecting billing is the only action here.
                    if (Settings.isActivated(this)) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                        String expires = preferences.getString("expire_date", "");
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                        // An empty or "0" value shows nothing.
                        if (!expires.isEmpty() && !expires.equals("0")) {
                            // Parse and notification failures are swallowed silently.
                            try {
                                long curDate = new Date().getTime();
                                long expDate = format.parse(expires).getTime();
                                // This path checks no threshold, so every day count notifies. That
                                // includes negative counts once the date has passed by a day or
                                // more.
                                long diff = TimeUnit.MILLISECONDS.toDays(expDate - curDate);
                                NotificationCompat.Builder Expire = BackgroundService.createNotificationBuilder(this, "notify_expire",
                                        getString(R.string.expiring_license), Importance.DEFAULT);
                                Expire.setContentTitle(diff == 0 ? getString(R.string.expires_hours) : String.format(getString(R.string.expires_days), String.valueOf(diff)));
                                Expire.setContentText(getString(R.string.press_to_view));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    Expire.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MYPSMain.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                                } else {
                                    Expire.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MYPSMain.class), PendingIntent.FLAG_UPDATE_CURRENT));
                                }
                                Expire.setShowWhen(false);
                                NotificationManagerCompat.from(this).notify(1002, Expire.build());
                            } catch (Throwable ignored) {
                            }
                        }
                    } else {
                        SubscriptionActivity.connectBilling(this, false, null);
                    }
                }
            }
            // The job is re-armed whenever the id matches, even without an active subscription, so
            // the check keeps running daily.
            scheduleExpiryCheck(this);
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}

/*
 * On each broadcast, and only below Android M, checks whether a non-lifetime licence is close to
 * its stored expiry date, posts a reminder notification, then re-arms the next alarm. Licence
 * state comes from MyPsHelper and Settings, and the expiry date from the service's shared
 * preferences. Notifications are built through BackgroundService helpers and posted with the
 * service's notification manager.
 */
package app.service.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.renneza.module.myps.MyPsHelper;
import com.renneza.spywaredetector.R;
import com.renneza.spywaredetector.SubscriptionActivity;
import com.renneza.spywaredetector.activity.ActivityInApp;
import com.renneza.spywaredetector.activity.Settings;
import com.renneza.spywaredetector.service.BackgroundService;

import notification.Importance;
import app.scan.service.ExpiryAlarmScheduler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ExpiryReceiver extends BroadcastReceiver {

    public final BackgroundService service;

    public ExpiryReceiver(BackgroundService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // From Android M upward the method returns at once, so neither the expiry check nor the
        // rescheduling on the last line runs there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;
        if (!SubscriptionActivity.hasLifetimeAccess(context)) {
            // For logged-in users an activation check is requested before Settings.isActivated is
            // read below.
            if (MyPsHelper.isLoggedIn(context))
                MyPsHelper.checkActivation(context, null);
            if (Settings.isActivated(context)) {
                // The date is stored as yyyyMMdd text, and an empty value or "0" means there is no
                // date, so the check is skipped.
                final String toCompare = service.store.preferences.getString("expire_date", "");
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                if (!(toCompare.isEmpty() || toCompare.equals("0"))) {
                    try {
                        long currentTimeMillis = new Date().getTime();
                        long timeToCheck = format.parse(toCompare).getTime();
                        // toDays truncates toward zero. An expiry 20 hours away gives 0 days and
                        // one 30 hours away gives 1. A date that passed 5 hours ago also gives 0,
                        // but its hour count of -5 fails the check below, so nothing is shown.
                        long daysDifference = TimeUnit.MILLISECONDS.toDays(timeToCheck - currentTimeMillis);
                        if (daysDifference == 0) {
                            long hoursDifference = TimeUnit.MILLISECONDS.toHours(timeToCheck - currentTimeMillis);
                            if (hoursDifference > 0)
                                showExpiryNotification(context, hoursDifference, true);
                        } else if (daysDifference == 1 || daysDifference == 6) {
                            // The count shown is one more than the truncated difference: 1 day and
                            // some hours is reported as 2 days, and 6 days and some hours as 7.
                            showExpiryNotification(context, daysDifference + 1, false);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            } else
                SubscriptionActivity.connectBilling(context, false, null);
        }
        // This also runs for lifetime and unactivated users, so the alarm keeps being scheduled
        // whatever the licence state.
        ExpiryAlarmScheduler.scheduleExpireNotification(context);
    }

    /**
     * In the hours case the title uses the expires_hours string unformatted, so the count passed
     * in is not shown.
     */
    public final void showExpiryNotification(Context context, long daysDifference, boolean isHours) {
        NotificationCompat.Builder notification = BackgroundService.createNotificationBuilder(context, " notify_expire", "Expiring Licence", Importance.DEFAULT);
        notification.setContentTitle(isHours ? service.getString(R.string.expires_hours) : String.format(service.getString(R.string.expires_days), String.valueOf(daysDifference)));
        notification.setContentText(context.getString(R.string.press_to_view));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists from API 23, so older releases get only FLAG_UPDATE_CURRENT,
            // which replaces the extras of an existing pending intent with request code 0.
            notification.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, ActivityInApp.class).putExtra("manageMode", true), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            notification.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, ActivityInApp.class).putExtra("manageMode", true), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        notification.setShowWhen(false);
        // Because the id is fixed at 1002, a new reminder replaces the previous one instead of
        // stacking.
        service.notificationManager.notify(1002, notification.build());
    }
}

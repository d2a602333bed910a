/*
 * Schedules a one-shot broadcast, with the action package name plus "_notify_expire", for the next
 * 16:00 local time. Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
 * call, so a new call replaces the pending alarm. Any exception is swallowed and leaves nothing
 * scheduled.
 */
package app.scan.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class ExpiryAlarmScheduler {
    public static void scheduleExpireNotification(Context context) {
        try {
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= 23) {
                // FLAG_IMMUTABLE is added only from API 23, where the flag exists.
                pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context.getPackageName() + "_notify_expire"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context.getPackageName() + "_notify_expire"), PendingIntent.FLAG_UPDATE_CURRENT);
            }
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // At 15:59 the alarm is set for 16:00 today; at 16:00 or later it moves to 16:00
            // tomorrow.
            if (calendar.get(Calendar.HOUR_OF_DAY) >= 16) {
                calendar.add(Calendar.DATE, 1);
            }
            calendar.set(Calendar.HOUR_OF_DAY, 16);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            alarmManager.set(1, calendar.getTimeInMillis(), pendingIntent);
        } catch (Exception ignored) {
        }
    }
}

/*
 * Schedules the next signature-update broadcast, with the action package name plus
 * "_signature_update". It uses the first listed hour later than the current hour today, or else
 * the first listed hour tomorrow, with a random minute. Request code 0 and the same action give
 * the same PendingIntent on every call, so each schedule replaces the previous alarm. Any
 * exception, including one from an empty hour list, is swallowed and leaves nothing scheduled.
 */
package app.scan.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;

public class SignatureAlarmScheduler {
    public static int[] HOURS = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23};
    public Context context;
    public BroadcastReceiver packageReceiver;
    public BroadcastReceiver screenReceiver;
    public BroadcastReceiver updateReceiver;
    public Random random = new Random();

    public SignatureAlarmScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Expects updateHours in ascending order, since the first hour greater than the current one is
     * taken. Example with [3, 15]: at 10:20 the alarm goes to 15 today; at 15:05, 15 is not later,
     * so it goes to 3 tomorrow.
     */
    public final void scheduleSignatureUpdate(ArrayList<Integer> updateHours) {
        try {
            AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            boolean updateHourFound = false;
            Iterator it = updateHours.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                int hour = ((Integer) it.next()).intValue();
                if (currentHour < hour) {
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    updateHourFound = true;
                    break;
                }
            }
            if (!updateHourFound) {
                // Adding a day before setting the hour lets Calendar roll the last day of a month
                // over to the first of the next, and likewise across years.
                calendar.add(Calendar.DATE, 1);
                calendar.set(Calendar.HOUR_OF_DAY, updateHours.get(0));
            }
            Calendar updateTime = Calendar.getInstance();
            // A fresh Calendar takes the chosen date and hour, with a minute from 0 to 59 and
            // second 0; with hour 15, the alarm lands between 15:00 and 15:59.
            updateTime.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), new Random().nextInt(60), 0);
            int sdkInt = Build.VERSION.SDK_INT;
            PendingIntent pendingIntent;
            if (sdkInt >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getBroadcast(this.context, 0, new Intent(this.context.getPackageName() + "_signature_update"), PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(this.context, 0, new Intent(this.context.getPackageName() + "_signature_update"), 0);
            }
            if (sdkInt >= Build.VERSION_CODES.M) {
                // This wakes the device, and setAndAllowWhileIdle lets the alarm fire while the
                // device is idle.
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(), pendingIntent);
            } else {
                // Before API 23, a plain RTC_WAKEUP alarm is set instead.
                alarmManager.set(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(), pendingIntent);
            }
        } catch (Exception ignored) {
        }
    }
}

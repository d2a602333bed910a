/*
 * Runs a long-lived service that owns the app's persistent status notification and the broadcast
 * receivers for live scans, scan cancels, signature updates, package changes, screen state and
 * license-expiry warnings. onCreate sets up the preferences store and notification manager, moves
 * the service into the foreground through updateWidget, then registers the receivers and schedules
 * alarms and jobs. onDestroy cancels the jobs and unregisters the same receivers, ignoring each
 * failure separately. The static helpers build channel-aware notification builders and
 * PendingIntents from any Context, so they work without a service instance. A bound Home activity
 * is held weakly and its scan is stopped when a result is shown.
 */
package com.renneza.spywaredetector.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.renneza.spywaredetector.DeviceStatus;
import com.renneza.spywaredetector.R;
import com.renneza.spywaredetector.activity.ActivityLogs;
import com.renneza.spywaredetector.activity.Home;
import com.renneza.spywaredetector.service.jobs.JobHousekeeping;
import com.renneza.spywaredetector.service.jobs.JobLicenseExpire;

import app.scan.service.ActivityUtils;
import app.scan.service.ExpiryAlarmScheduler;
import helper.PackageChangeReceiver;
import app.scan.service.ScreenStateReceiver;
import app.scan.service.SignatureAlarmScheduler;
import app.scan.service.StatisticsRecorder;
import app.scan.service.UpdateReceiver;

import notification.Importance;

import app.service.receiver.ExpiryReceiver;
import receivers.LiveScanReceiver;
import app.service.receiver.ScanCancelReceiver;
import app.service.receiver.ServiceListener;
import app.service.receiver.SignatureCheckReceiver;
import app.service.receiver.SignatureUpdateListener;
import app.service.receiver.ThreatDetectionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import common.PreferencesStore;

public class BackgroundService extends Service {

    /**
     * In this class it is only ever cleared, at the end of showScanResultNotification.
     */
    public boolean scanRunning = false;
    public BroadcastReceiver startUpdateReceiver;
    public BroadcastReceiver cancelScanReceiver;
    public SignatureAlarmScheduler receiverManager;
    /**
     * Weak so the service does not keep the activity alive; onUnbind nulls the field itself, not
     * just the referent.
     */
    public WeakReference<Home> homeActivity;
    public NotificationManager notificationManager;
    public BroadcastReceiver liveScanReceiver;
    public BroadcastReceiver expiryReceiver;
    /**
     * Handed out by onBind; LocalBinder.getService returns this same service instance.
     */
    public final IBinder binder = new LocalBinder();
    public PreferencesStore store;

    /**
     * Stops any scan in the bound Home activity and removes the previous result notification (id
     * 1003). Only realtime scans post a new one describing the threat count, and scanRunning is
     * cleared on every path.
     */
    public static void showScanResultNotification(BackgroundService service, boolean isSilent, boolean isRealtime) {
        try {
            // A null homeActivity field after onUnbind throws here; that exception, like any
            // failure in stopScan, is swallowed so the notification steps still run.
            if (service.homeActivity.get() != null) {
                service.homeActivity.get().stopScan(isSilent);
            }
        } catch (Exception ignored) {
        }

        service.notificationManager.cancel(1003);

        if (isRealtime) {
            // A safe result goes out at low importance and threats at max, both on the live_scan
            // channel; with three threats the title's placeholder is filled with "3".
            NotificationCompat.Builder builder = createNotificationBuilder(service, "live_scan", "Scheduled Scan", DeviceStatus.instance.isSafe() ? Importance.LOW : Importance.MAX);
            builder.setContentIntent(getActivityPendingIntent(service, Home.class));
            builder.setContentTitle(DeviceStatus.instance.isSafe() ? service.getString(R.string.device_safe) :
                    String.format(service.getString(R.string.warning_spies_detected_new), String.valueOf(DeviceStatus.instance.threats.size())));

            builder.setContentText(service.getString(DeviceStatus.instance.isSafe() ? R.string.no_spies_found : R.string.press_to_view));
            builder.setColor(ContextCompat.getColor(service, DeviceStatus.instance.getStatusColor()));
            // Not ongoing, so the user can swipe it away, and the builder's auto-cancel also
            // removes it on tap.
            builder.setOngoing(false);
            service.notificationManager.notify(1003, builder.build());
        }

        service.scanRunning = false;
    }

    /**
     * The channel id is the package name plus "_" plus the tag, so tag widget gives
     * <package>_widget. The same id goes to the builder and, on Android O and newer, to a channel
     * created on each call, so repeated calls reuse one channel per tag.
     */
    public static NotificationCompat.Builder createNotificationBuilder(Context context, String tag, String notificationName, Importance importance) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName() + "_" + tag);
        builder.setSmallIcon(R.mipmap.ic_logo_star);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setWhen(System.currentTimeMillis());
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(true);
        // getBelow24 supplies the priority used on versions without channels; channels take
        // getAboveAnd24 instead.
        builder.setPriority(importance.getBelow24());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(context.getPackageName() + "_" + tag, notificationName, importance.getAboveAnd24());
            builder.setChannelId(context.getPackageName() + "_" + tag);

            // The persistent widget channel shows no launcher badge.
            if (tag.equals("widget")) {
                channel.setShowBadge(false);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        return builder;
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT gives one PendingIntent per activity class, which
     * later calls update in place. FLAG_IMMUTABLE is added from Android M, the first version that
     * defines it.
     */
    public static PendingIntent getActivityPendingIntent(Context context, Class<?> activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.getActivity(context, 0, new Intent(context, activity),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return PendingIntent.getActivity(context, 0, new Intent(context, activity),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Posted under id 1001, so a newer update notification replaces the older one, and the version
     * is also written to the statistics log. If there is no notification manager, nothing is
     * posted or logged.
     */
    public static void showSignatureUpdateNotification(Context context, String version) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;

        NotificationCompat.Builder builder = createNotificationBuilder(context, "signature_update", "Signature Update", Importance.LOW);
        builder.setContentTitle(context.getString(R.string.signature_updated_to));
        builder.setContentText(String.format(Locale.getDefault(), context.getString(R.string.new_version), version));
        builder.setContentIntent(BackgroundService.getActivityPendingIntent(context, Home.class));
        notificationManager.notify(1001, builder.build());

        StatisticsRecorder.recordStatistic(
                context,
                String.format(context.getString(R.string.logilfe_signature_update), version)
        );
    }

    public static void showNotification(Context context, String title, String text) {
        NotificationCompat.Builder builder = createNotificationBuilder(context, "other", "Other", Importance.DEFAULT);
        builder.setContentIntent(getActivityPendingIntent(context, Home.class));
        builder.setContentTitle(title);
        builder.setContentText(text);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the clock truncated to int, so each call normally posts a separate
        // notification instead of replacing the last one.
        notificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }

    /**
     * With changeWidget true the notification under id 1000 is refreshed through the manager; with
     * false it goes through startForeground, which onCreate relies on. Both paths use id 1000, so
     * the widget and the foreground notification are the same entry.
     */
    public final void updateWidget(boolean changeWidget) {
        // build the widget layout matching the current theme
        RemoteViews widgetView = new RemoteViews(getPackageName(), ActivityUtils.isDarkMode(this) ? R.layout.layout_widget_dark : R.layout.layout_widget_light);
        widgetView.setOnClickPendingIntent(R.id.widgetIcon, getActivityPendingIntent(this, Home.class));

        // change the intent of the buttons of the widget
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The scan button sends the live_time action with manual-scan true (request code 10)
            // and the update button sends start_update (request code 0). setPackage keeps delivery
            // inside this app, where onCreate registers receivers for both actions.
            widgetView.setOnClickPendingIntent(R.id.widgetScan, PendingIntent.getBroadcast(this, 10, new Intent("com.renneza.spywaredetector.live_time").setPackage(getPackageName()).putExtra("manual-scan", true), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            widgetView.setOnClickPendingIntent(R.id.widgetUpdate, PendingIntent.getBroadcast(this, 0, new Intent("com.renneza.spywaredetector.start_update").setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            widgetView.setOnClickPendingIntent(R.id.widgetScan, PendingIntent.getBroadcast(this, 10, new Intent("com.renneza.spywaredetector.live_time").setPackage(getPackageName()).putExtra("manual-scan", true), PendingIntent.FLAG_UPDATE_CURRENT));
            widgetView.setOnClickPendingIntent(R.id.widgetUpdate, PendingIntent.getBroadcast(this, 0, new Intent("com.renneza.spywaredetector.start_update").setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        widgetView.setOnClickPendingIntent(R.id.widgetLogs, getActivityPendingIntent(this, ActivityLogs.class));

        // we create a new notification now
        NotificationCompat.Builder builder = createNotificationBuilder(this, "widget", "Widget", Importance.LOW);
        // Replaces the logo icon that createNotificationBuilder set.
        builder.setSmallIcon(R.mipmap.bar_icon);
        // Ongoing and without a timestamp, so the status entry stays until the service removes it.
        builder.setOngoing(true);
        builder.setShowWhen(false);
        builder.setCustomContentView(widgetView);
        builder.setGroup("Widget");
        builder.setGroupSummary(false);

        try {
            if (changeWidget) {
                notificationManager.notify(1000, builder.build());
            } else {
                startForeground(1000, builder.build());
            }
        } catch (Exception ignored) {
            // the device might not allow the use of the widget, so we will use the stock widget instead
            NotificationCompat.Builder builderNoWidget = createNotificationBuilder(this, "widget", "Widget", Importance.LOW);
            builderNoWidget.setSmallIcon(R.mipmap.bar_icon);
            // Title and text are read from DeviceStatus at call time: a safe device shows the
            // is_watching text, otherwise the suspicious title with the press_to_view text. The
            // big-text style repeats that text so it can expand.
            builderNoWidget.setContentTitle(getString(DeviceStatus.instance.isSafe() ? R.string.device_safe : R.string.device_suspicous));
            builderNoWidget.setContentText(getString(DeviceStatus.instance.isSafe() ? R.string.is_watching : R.string.press_to_view));

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(getString(DeviceStatus.instance.isSafe() ? R.string.is_watching : R.string.press_to_view));
            builderNoWidget.setStyle(bigTextStyle);

            builderNoWidget.setOngoing(true);
            builderNoWidget.setShowWhen(false);
            builderNoWidget.setGroup("Widget");
            builderNoWidget.setGroupSummary(false);
            builderNoWidget.setContentIntent(getActivityPendingIntent(this, Home.class));
            builderNoWidget.setColor(ContextCompat.getColor(this, DeviceStatus.instance.getStatusColor()));

            // The fallback keeps the same id and the same choice between notify and
            // startForeground as the custom layout.
            if (changeWidget) {
                notificationManager.notify(1000, builderNoWidget.build());
            } else {
                startForeground(1000, builderNoWidget.build());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // create the preferences store
        store = new PreferencesStore(this);

        // Must be set before any updateWidget(true) call, which notifies through this field.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Passing false goes through startForeground, so the service is in the foreground as soon
        // as it is created.
        updateWidget(false);

        // we create our receiver manager
        receiverManager = new SignatureAlarmScheduler(this);

        // this part is for the periodic warn to the user that his license expires soon
        expiryReceiver = new ExpiryReceiver(this);
        // Custom actions go through registerAppReceiver so they are not exported on Android 13 and
        // newer; this action is the package name plus _notify_expire.
        registerAppReceiver(this, expiryReceiver, new IntentFilter(getPackageName() + "_notify_expire"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The expiry alarm is scheduled only on Android M and newer.
            ExpiryAlarmScheduler.scheduleExpireNotification(this);
        }

        // this part is for the screen on icon scanning
        ServiceListener screenListener = new ServiceListener(this);
        // Any screen receiver the scheduler already holds is unregistered and cleared first, and
        // IllegalArgumentException for one that was never registered is ignored. The update and
        // package receivers below follow the same pattern.
        if (receiverManager.screenReceiver != null) {
            try {
                receiverManager.context.unregisterReceiver(receiverManager.screenReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            receiverManager.screenReceiver = null;
        }
        // Built with the scheduler and a ServiceListener bound to this service.
        receiverManager.screenReceiver = new ScreenStateReceiver(receiverManager, screenListener);
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction("android.intent.action.SCREEN_ON");
        screenFilter.addAction("android.intent.action.SCREEN_OFF");
        // Screen on and off are system broadcasts, so they are registered without the not-exported flag.
        receiverManager.context.registerReceiver(receiverManager.screenReceiver, screenFilter);

        // this part is for the signature updates, planned at six distinct random time slots
        SignatureUpdateListener updateListener = new SignatureUpdateListener(this);
        // A repeated draw is discarded: draws of 9, 4, 9, 15, 2, 20, 11 would keep 9, 4, 15, 2,
        // 20, 11, which sorting turns into 2, 4, 9, 11, 15, 20.
        ArrayList<Integer> updateTimes = new ArrayList<>();
        // Draws six distinct slots. HOURS must hold at least six different values, or this
        // loop never ends.
        while (updateTimes.size() < 6) {
            int time = SignatureAlarmScheduler.HOURS[receiverManager.random.nextInt(SignatureAlarmScheduler.HOURS.length)];
            if (!updateTimes.contains(time)) {
                updateTimes.add(time);
            }
        }
        // Both UpdateReceiver and scheduleSignatureUpdate get this sorted list, so they see the
        // slots in the same ascending order.
        Collections.sort(updateTimes);
        if (receiverManager.updateReceiver != null) {
            try {
                receiverManager.context.unregisterReceiver(receiverManager.updateReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            receiverManager.updateReceiver = null;
        }
        receiverManager.updateReceiver = new UpdateReceiver(receiverManager, updateListener, updateTimes);
        // Listens on the scheduler's context for the package name plus _signature_update.
        registerAppReceiver(receiverManager.context, receiverManager.updateReceiver, new IntentFilter(receiverManager.context.getPackageName() + "_signature_update"));
        receiverManager.scheduleSignatureUpdate(updateTimes);
        // triggers the update when button is pressed in the widget
        startUpdateReceiver = new SignatureCheckReceiver(this);
        // Receives the start_update broadcast sent by the widget's update button.
        registerAppReceiver(this, startUpdateReceiver, new IntentFilter("com.renneza.spywaredetector.start_update"));

        // listens to new installed or removed packages
        ThreatDetectionListener packageListener = new ThreatDetectionListener(this);
        if (receiverManager.packageReceiver != null) {
            try {
                receiverManager.context.unregisterReceiver(receiverManager.packageReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            receiverManager.packageReceiver = null;
        }
        receiverManager.packageReceiver = new PackageChangeReceiver(receiverManager, packageListener);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
        packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package added and removed broadcasts carry a package: data URI, so without this scheme
        // the filter would match neither.
        packageFilter.addDataScheme("package");
        receiverManager.context.registerReceiver(receiverManager.packageReceiver, packageFilter);

        // this part is for the live scan
        cancelScanReceiver = new ScanCancelReceiver(this);
        liveScanReceiver = new LiveScanReceiver(this);
        // live_time is the action the widget scan button sends; cancel_live_scan goes to the
        // cancel receiver.
        registerAppReceiver(this, liveScanReceiver, new IntentFilter("com.renneza.spywaredetector.live_time"));
        registerAppReceiver(this, cancelScanReceiver, new IntentFilter("com.renneza.spywaredetector.cancel_live_scan"));

        // firebase subscribe to topics
        FirebaseService.subscribeDefaultTopics();

        // check if we should do an housekeeping cycle
        JobHousekeeping.scheduleHousekeeping(this);

        // check if we should check if the user's license is about to expire
        JobLicenseExpire.scheduleExpiryCheck(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A STOP action removes the notification, stops the service and asks not to be restarted.
        // Any other start, including the null intent the system passes when it restarts a sticky
        // service, keeps the service running with START_STICKY.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("STOP")) {
            stopForeground(true);
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // getSystemService(Class) exists only from Android M, hence the version checks before jobs
        // 401 and 402 are cancelled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) getSystemService(JobScheduler.class).cancel(401);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getSystemService(JobScheduler.class).cancel(402);

        // Each receiver is unregistered in its own try so that one never registered does not stop
        // the rest; the scheduler's slots are cleared afterwards.
        try {
            receiverManager.context.unregisterReceiver(receiverManager.updateReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        receiverManager.updateReceiver = null;
        try {
            receiverManager.context.unregisterReceiver(receiverManager.packageReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        receiverManager.packageReceiver = null;
        try {
            receiverManager.context.unregisterReceiver(receiverManager.screenReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        receiverManager.screenReceiver = null;

        // we remove the listener
        try {
            unregisterReceiver(liveScanReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        try {
            unregisterReceiver(startUpdateReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        try {
            unregisterReceiver(cancelScanReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        try {
            unregisterReceiver(expiryReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Drops the whole reference, so showScanResultNotification skips stopScan through its
        // catch until the field is set again.
        homeActivity = null;
        return super.onUnbind(intent);
    }

    /**
     * On Android 13 (TIRAMISU) and newer, receivers take RECEIVER_NOT_EXPORTED so the custom
     * actions are accepted only from this app and the system. Older versions have no such flag.
     */
    private static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Returned from onBind so a client in the same process can reach this service directly through
     * getService.
     */
    public class LocalBinder extends Binder {
        public BackgroundService getService() {
            return BackgroundService.this;
        }
    }
}

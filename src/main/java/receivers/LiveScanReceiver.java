/*
 * Each broadcast builds a ScanRequest and a ScanCallback. The callback either starts the scan task
 * at once or, while the signature database is being created, becomes the database's progress
 * listener and starts the scan when the build reports it has finished. A flag on BackgroundService
 * drops broadcasts while a scan is running. Results reach the user through
 * BackgroundService.showScanResultNotification, and progress reaches Home and the notification.
 */
package receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.renneza.spywaredetector.DeviceStatus;
import com.renneza.spywaredetector.R;
import com.renneza.spywaredetector.activity.Home;
import com.renneza.spywaredetector.service.BackgroundService;
import com.renneza.spywaredetector.velvera.database.SignatureDatabase;

import app.scan.service.ScanCallbacks;

import notification.Importance;

import scan.ScanManager;

/**
 * Starts a device scan on com.renneza.spywaredetector.live_time ("manual-scan" from Home or the
 * widget, "check-background" after a signature update). BackgroundService registers it at run
 * time. While the signature database is still being built, the scan waits for the build and its
 * progress is shown.
 */
public class LiveScanReceiver extends BroadcastReceiver {

    public final BackgroundService service;

    public LiveScanReceiver(BackgroundService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // One scan at a time; showScanResultNotification clears the flag.
        if (service.scanRunning) return;
        // Set before the scan is created, so a broadcast that arrives while the database is still
        // being built is dropped too.
        service.scanRunning = true;

        // The extra defaults to false, so a broadcast without it counts as not started by the user
        // and shows the progress notification.
        ScanCallback callback = new ScanCallback(new ScanRequest(this, intent.getBooleanExtra("manual-scan", false)));
        SignatureDatabase database = DeviceStatus.instance.getDatabase();
        // Otherwise the scan starts immediately on ScanManager's shared executor.
        if (database.creating) {
            // DatabaseCreationTask reports its progress here and calls setDatabaseBuilding(false)
            // when done.
            database.progressListener = callback;
        } else callback.start();
    }

    /**
     * Holds the receiver, which gives access to BackgroundService, and whether the user started
     * the scan.
     */
    public static class ScanRequest {
        public final LiveScanReceiver parent;
        public final boolean manual;

        public ScanRequest(LiveScanReceiver parent, boolean manual) {
            this.parent = parent;
            this.manual = manual;
        }
    }

    /**
     * Serves two reporters: the scan task reports its end here, and the database build reports its
     * progress and completion here.
     */
    public static class ScanCallback implements ScanCallbacks.ScanTarget, ScanCallbacks.StateTarget {
        public final ScanRequest owner;
        // Notification 1003, posted only for scans that were not started by the user.
        public final NotificationCompat.Builder builder;
        public boolean threatFound = false;

        public ScanCallback(ScanRequest owner) {
            this.owner = owner;
            // Built on channel "live_scan" at LOW importance; it is only posted once the database
            // build reports progress.
            builder = BackgroundService.createNotificationBuilder(owner.parent.service, "live_scan", "Scheduled Scan", Importance.LOW);
            builder.setContentTitle(owner.parent.service.getString(R.string.scanning));
            // Ongoing, so the user cannot swipe it away; the cancel action is the way to stop the
            // scan.
            builder.setOngoing(true);
            // Indeterminate bar until the first percent arrives; the maximum of 100 matches the
            // percent values that setProgress passes in.
            builder.setProgress(100, 0, true);
            // Cancel broadcasts to BackgroundService's ScanCancelReceiver.
            Intent cancel = new Intent("com.renneza.spywaredetector.cancel_live_scan").setPackage(owner.parent.service.getPackageName());
            // FLAG_IMMUTABLE is passed only from Android M on; request code 0 and the same action
            // let repeated scans reuse one PendingIntent.
            builder.addAction(0, owner.parent.service.getString(android.R.string.cancel), PendingIntent.getBroadcast(owner.parent.service, 0, cancel,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        }

        public void start() {
            // Replaces the static currentTask with a new task that reports to this callback, then
            // runs it on ScanManager's shared executor.
            ScanManager.currentTask = new ScanManager.ScanTask(owner.parent.service, this, null);
            ScanManager.currentTask.executeOnExecutor(ScanManager.executor);
        }

        /**
         * The scan ended; cancelled is true when it was stopped. Home shows the threats, or the
         * scan button when the device is safe or the scan was stopped.
         */
        public void onScanEnded(boolean cancelled) {
            // A background scan that finds threats passes (false, true); the same scan started
            // manually passes (false, false); a stopped scan passes (true, false).
            BackgroundService.showScanResultNotification(owner.parent.service,
                    cancelled || DeviceStatus.instance.isSafe(), !cancelled && !owner.manual);
        }

        // The database build finished: the scan that waited for it starts.
        public void setDatabaseBuilding(boolean building) {
            // A true value is ignored, so this method starts the scan only when the build reports
            // that it has finished.
            if (!building) start();
        }

        // Percent of the database build.
        public void setProgress(String percent) {
            try {
                // homeActivity.get() may return null when Home is gone, and any exception from the
                // UI update is swallowed so the notification still updates.
                Home home = owner.parent.service.homeActivity.get();
                if (home != null) home.updateProgress(percent);
            } catch (Exception ignored) {
            }
            if (!owner.manual) {
                builder.setContentText(percent + "%");
                // percent must be an integer string: "42" puts the bar at 42 of 100; a non-numeric
                // value throws NumberFormatException here, outside the try.
                builder.setProgress(100, Integer.parseInt(percent), false);
                // The colour follows the device's current status and is read again on every
                // update.
                builder.setColor(ContextCompat.getColor(owner.parent.service, DeviceStatus.instance.getStatusColor()));
                // Always id 1003, so each update replaces the single scan notification.
                owner.parent.service.notificationManager.notify(1003, builder.build());
            }
        }

        // Stopped from Home during the database build: the scan never starts and Home resets.
        public void cancel(boolean mayInterrupt) {
            // Reported as stopped: the first argument true and no result notification, the same
            // arguments onScanEnded passes for a cancelled scan.
            BackgroundService.showScanResultNotification(owner.parent.service, true, false);
        }
    }
}

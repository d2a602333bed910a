/*
 * Turns a scan match into a real-time protection alert. showThreatNotification hands all its work
 * to a callback passed to SubscriptionActivity.connectBilling. Inside that callback, when
 * real-time protection is on and the package is not whitelisted, a high-risk match is recorded,
 * the Home screen is refreshed through refreshHome, and a notification is posted.
 */
package app.service.receiver;

import android.app.Notification;
import android.media.RingtoneManager;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.renneza.spywaredetector.DeviceStatus;
import com.renneza.spywaredetector.R;
import com.renneza.spywaredetector.SubscriptionActivity;
import com.renneza.spywaredetector.activity.Home;
import com.renneza.spywaredetector.activity.Settings;
import com.renneza.spywaredetector.service.BackgroundService;

import notification.Importance;
import app.scan.service.ActivityUtils;
import app.scan.service.ScanCallbacks;
import scan.ScanMatch;

public class ThreatDetectionListener implements ScanCallbacks.ResultTarget {

    public final BackgroundService service;

    public ThreatDetectionListener(BackgroundService service) {
        this.service = service;
    }

    public void showThreatNotification(ScanMatch threat) {
        // Nothing below runs unless connectBilling invokes this listener, and the View argument is
        // not used.
        SubscriptionActivity.connectBilling(service, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Settings.isRealTimeEnabled(service)) {
                    DeviceStatus status = DeviceStatus.instance;
                    String packageName = threat.getPackageName();
                    boolean whitelisted = false;
                    try {
                        // If the whitelist lookup throws, for instance when the whitelist is
                        // unset, whitelisted stays false and the alert is still shown.
                        whitelisted = status.whitelist.contains(packageName);
                    } catch (Exception ignored) {
                    }
                    if (!whitelisted) {
                        // Only high-risk matches are added to the device threat list, while
                        // lower-risk ones are notified without being stored.
                        if (threat.isHighRisk()) {
                            DeviceStatus.instance.addThreat(threat, true);
                        }
                        refreshHome();
                        // High-risk matches use maximum importance and all others use default
                        // importance, on the same channel.
                        NotificationCompat.Builder threatNotification = BackgroundService.createNotificationBuilder(service, "real_time_protection", "Real-Time Protection", threat.isHighRisk() ? Importance.MAX : Importance.DEFAULT);
                        threatNotification.setContentTitle(String.format(service.getString(R.string.detected_threat), ActivityUtils.getAppLabel(service, threat.getPackageName())));
                        threatNotification.setContentText(service.getString(R.string.press_to_view));
                        threatNotification.setColor(ContextCompat.getColor(service, R.color.accentRed));
                        threatNotification.setContentIntent(BackgroundService.getActivityPendingIntent(service, Home.class));
                        threatNotification.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        // Also sets FLAG_SHOW_LIGHTS.
                        threatNotification.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
                        // Using the package name's hash as the id keeps one notification per
                        // package, so a repeat detection replaces the earlier alert.
                        service.notificationManager.notify(threat.getPackageName().hashCode(), threatNotification.build());
                    }
                }
            }
        });

    }

    /**
     * Updates the Home screen held by the service: its details list, its status and, when no scan
     * is running, the scan button colour. Any exception thrown along the way is swallowed.
     */
    public final void refreshHome() {
        try {
            if (service.homeActivity.get() != null) {
                service.homeActivity.get().initDetailsAdapter();
                service.homeActivity.get().updateStatus();
                Home home = service.homeActivity.get();
                // The button is left alone while scanning, so the scan's own button state is not
                // overwritten.
                if (!home.scanning) {
                    home.scanButton.setMode(DeviceStatus.instance.getButtonColor());
                }
            }
        } catch (Exception ignored) {
        }
    }
}

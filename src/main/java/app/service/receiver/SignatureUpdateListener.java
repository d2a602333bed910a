/*
 * Handles signature update results for the service. A new version posts a notification, and
 * changed signatures can trigger a background live-time check broadcast, while onFinished does
 * nothing.
 */
package app.service.receiver;

import android.content.Intent;

import com.renneza.spywaredetector.activity.Settings;
import com.renneza.spywaredetector.service.BackgroundService;

import app.scan.service.ScanCallbacks;

public class SignatureUpdateListener implements ScanCallbacks.ScanListener {

    public final BackgroundService service;

    public SignatureUpdateListener(BackgroundService service) {
        this.service = service;
    }

    @Override
    public void onResult(String version, boolean updated, boolean signaturesChanged) {
        // Unlike UpdateResultListener, an unchanged version produces no toast here, so updates
        // that find nothing new stay quiet.
        if (updated)
            BackgroundService.showSignatureUpdateNotification(service, version);
        // The broadcast is sent only when signatures changed and real-time protection is enabled.
        if (signaturesChanged && Settings.isRealTimeEnabled(service))
            service.sendBroadcast(new Intent("com.renneza.spywaredetector.live_time").putExtra("check-background", true));
    }

    @Override
    public void onFinished() {
    }
}

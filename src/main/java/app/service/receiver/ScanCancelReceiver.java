/*
 * Stops the scan task held in ScanManager's static field when one exists. When there is none, it
 * posts the scan result notification through the service instead.
 */
package app.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renneza.spywaredetector.service.BackgroundService;

import scan.ScanManager;

public class ScanCancelReceiver extends BroadcastReceiver {

    public final BackgroundService service;

    public ScanCancelReceiver(BackgroundService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean cancelled = false;
        if (ScanManager.currentTask != null) {
            ScanManager.currentTask.cancel(true);
            // Clearing the shared field lets later code see that no scan task is held.
            ScanManager.currentTask = null;
            cancelled = true;
        }
        if (!cancelled)
            BackgroundService.showScanResultNotification(service, true, false);
    }
}

/*
 * Takes the package name from the broadcast's package: URI and branches on the action. An added
 * package is queued on ScanManager's shared executor as a PackageScanTask that reports to the
 * given listener. A removed package is dropped at once, inside onReceive, from DeviceStatus's
 * threats and from its database.
 */
package helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renneza.spywaredetector.DeviceStatus;

import app.scan.service.SignatureAlarmScheduler;
import app.service.receiver.ThreatDetectionListener;

import scan.PackageScanTask;
import scan.ScanManager;

/**
 * Scans a newly installed package off the main thread; a removed package loses its threat entry
 * and its stored app row. Home's list is not rebuilt then: the broadcast comes before the
 * uninstaller's result, with which Home removes the card itself.
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    public final SignatureAlarmScheduler scheduler;
    public final ThreatDetectionListener listener;

    public PackageChangeReceiver(SignatureAlarmScheduler scheduler, ThreatDetectionListener listener) {
        this.scheduler = scheduler;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without a data URI are ignored, because the package name comes only from that
        // URI.
        if (intent.getData() == null) return;
        // For package:com.example.app the scheme-specific part is com.example.app.
        String packageName = intent.getData().getSchemeSpecificPart();
        // An app update delivers REMOVED and then ADDED for the same package; EXTRA_REPLACING is
        // not checked, so the entry is dropped and the package is scanned again.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            ScanManager.executor.execute(new PackageScanTask(context, packageName, listener));
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            DeviceStatus.instance.removeThreat(packageName);
            DeviceStatus.instance.getDatabase().deleteUserApp(packageName);
        }
    }
}

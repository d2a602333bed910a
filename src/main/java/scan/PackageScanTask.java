/*
 * Scans one installed package: it hashes the APK with SHA-256, stores it as a UserApp, and looks
 * up the package name and hash in the signature database. On a match it marks a ScanMatch as
 * malware and posts the threat notification to the main thread. Otherwise it asks SignatureUpdater
 * for a refresh and checks again from the listener. Any exception, such as a package that is no
 * longer installed, ends the task silently.
 */
package scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.renneza.spywaredetector.DeviceStatus;
import com.renneza.spywaredetector.velvera.database.SignatureDatabase;

import userapps.UserApp;

import app.service.receiver.ThreatDetectionListener;

import app.scan.service.ActivityUtils;
import app.scan.service.ScanCallbacks;

import app.velvera.signatures.SignatureUpdater;

import signatures.MalwareSignature;

import java.io.File;

public class PackageScanTask implements Runnable {
    public final Context context;
    public final String packageName;
    public final ScanCallbacks.ResultTarget callback;

    public PackageScanTask(Context context, String packageName, ScanCallbacks.ResultTarget callback) {
        this.context = context;
        this.packageName = packageName;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            // lastUpdateTime needs a second lookup through getPackageInfo, because ApplicationInfo
            // does not carry it.
            UserApp app = new UserApp(packageName, packageManager.getPackageInfo(packageName, 0).lastUpdateTime);

            File source = new File(appInfo.publicSourceDir);

            app.installer = "";
            app.hash = ActivityUtils.computeHash("SHA-256", source);

            SignatureDatabase database = DeviceStatus.instance.getDatabase();
            // The app row is stored before the lookup, whether or not it matches.
            database.userAppDao.insert(app);

            ScanMatch result = new ScanMatch(packageName);
            result.setInstaller("");
            result.setHash(app.hash);

            MalwareSignature signature = database.signatureDao.findMalware(app.packageName, app.hash);
            if (signature != null) {
                result.setTimestamp(TimeStamp.now());
                result.setStatus(ScanStatus.MALWARE);
                result.setThreatName(signature.name);

                if (callback != null) {
                    // Posted to the main looper so that the listener runs on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ((ThreatDetectionListener) callback).showThreatNotification(result);
                        }
                    });
                }
            } else SignatureUpdater.updateSignatures(context, false, false, true, true, new ScanCallbacks.ScanListener() {
                @Override
                public void onResult(String version, boolean updated, boolean signaturesChanged) {
                    // The lookup is repeated after the update so that signatures added by it can
                    // match.
                    MalwareSignature signature = database.signatureDao.findMalware(app.packageName, app.hash);
                    if (signature != null) {
                        result.setTimestamp(TimeStamp.now());
                        result.setStatus(ScanStatus.MALWARE);
                        result.setThreatName(signature.name);
                    }

                    // Both callbacks notify only when the status has moved off NONE, and they call
                    // the listener directly instead of posting to the main looper as the match
                    // branch above does.
                    if (callback != null && result.getStatus() != ScanStatus.NONE)
                        ((ThreatDetectionListener) callback).showThreatNotification(result);
                }

                @Override
                public void onFinished() {
                    if (callback != null && result.getStatus() != ScanStatus.NONE)
                        ((ThreatDetectionListener) callback).showThreatNotification(result);
                }
            });
        } catch (Exception ignored) {
        }
    }
}

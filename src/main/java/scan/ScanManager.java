/*
 * Runs a full device scan as an AsyncTask. The background step lists installed apps, hashes each
 * APK, compares the hashes against all stored malware signatures and publishes one ProgressItem
 * per app. Progress updates run on the main thread; they add or remove threats in DeviceStatus,
 * refresh the Home screen and, for scans not flagged manual, a progress notification. The static
 * currentTask is reset to null when the task finishes or is cancelled.
 */
package scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import com.renneza.spywaredetector.DeviceStatus;
import com.renneza.spywaredetector.R;
import com.renneza.spywaredetector.activity.Home;
import com.renneza.spywaredetector.velvera.database.SignatureDatabase;
import com.renneza.spywaredetector.service.BackgroundService;

import app.scan.service.ActivityUtils;
import app.scan.service.ScanCallbacks;
import app.scan.service.StatisticsRecorder;

import signatures.MalwareSignature;

import receivers.LiveScanReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScanManager {
    public static final ExecutorService executor = Executors.newFixedThreadPool(4);
    public static ScanTask currentTask = null;

    public static class ScanTask extends AsyncTask<Void, ScanTask.ProgressItem, Void> {

        public int totalCount = 0;
        public int scannedCount = 0;
        /**
         * Starts at -1 so that the first update always differs from any rounded percent (0 to 100)
         * and refreshes the notification.
         */
        public long lastProgress = -1;

        public LiveScanReceiver.ScanCallback callback;
        public WeakReference<Context> contextRef;

        public ScanTask(Context context, LiveScanReceiver.ScanCallback callback, PackageScanTask packageScanCallback) {
            // Held weakly, and cleared and nulled when the task ends.
            this.contextRef = new WeakReference<>(context);
            this.callback = callback;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Only scans not flagged manual record the start statistic and show notification 1003,
            // which later progress updates replace under the same id.
            if (!callback.owner.manual) {
                StatisticsRecorder.recordStatistic(callback.owner.parent.service, callback.owner.parent.service.getString(R.string.scan_start_manually));
                callback.owner.parent.service.notificationManager.notify(1003,
                        callback.builder.build());
            }
        }

        @SuppressLint("PackageManagerGetSignatures")
        @Override
        public Void doInBackground(Void... params) {
            final SignatureDatabase database = DeviceStatus.instance.getDatabase();
            // All signatures are loaded once and matched in memory, so each app costs a linear
            // search of the list per hash.
            List<MalwareSignature> signatureList = database.signatureDao.getAll();

            Context context = this.contextRef.get();
            PackageManager packageManager = context.getPackageManager();
            List<ApplicationInfo> applications;
            try {
                applications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            } catch (Exception e) {
                // Fall back to the package list printed by the shell
                applications = new ArrayList<>();
                BufferedReader reader = null;
                try {
                    Process process = Runtime.getRuntime().exec("pm list packages");
                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Each output line is split at its first ':' and the part after it is
                        // taken, so "package:com.example.app" gives "com.example.app". A line with
                        // no colon has indexOf -1, and substring(0) then keeps the whole line.
                        applications.add(packageManager.getApplicationInfo(line.substring(line.indexOf(':') + 1), PackageManager.GET_META_DATA));
                    }
                    process.waitFor();
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
            // If both lookups fail, the list is empty, the loop never runs, and onProgressUpdate,
            // which divides by totalCount, is never called.
            totalCount = applications.size();

            for (ApplicationInfo app : applications) {
                // Cancellation is checked once per app, so the app being hashed finishes first.
                if (isCancelled())
                    break;

                ScanMatch result = new ScanMatch(app.packageName);

                try {
                    File source = new File(app.publicSourceDir);

                    result.setInstaller("");
                    result.setHash(ActivityUtils.computeHash("SHA-256", source));

                    // Both hashes from the ScanMatch are tried; the first one found in the list
                    // sets the threat name and ends the search.
                    String[] hashes = {result.getPrimaryHash(), result.getSecondaryHash()};
                    for (String hash : hashes) {
                        MalwareSignature signature = new MalwareSignature(hash);
                        // indexOf compares through MalwareSignature.equals, so a signature built
                        // from the hash alone has to equal the stored one for a match.
                        int index = signatureList.indexOf(signature);
                        if (index >= 0) {
                            result.setTimestamp(TimeStamp.now());
                            result.setStatus(ScanStatus.MALWARE);
                            result.setThreatName(signatureList.get(index).name);
                            break;
                        }
                    }
                } catch (Exception e) {
                }

                // An exception while hashing leaves the result as it was, and the app is still
                // counted, so the progress still reaches every app.
                scannedCount++;
                // Clean results are published with null info, which makes onProgressUpdate remove
                // any stored threat for that package.
                // An app that could not be hashed is published with its own result, so a stored
                // threat stays.
                publishProgress(new ProgressItem(app.publicSourceDir, app.packageName, result.getStatus() == ScanStatus.NONE && !result.getSha256().isEmpty() ? null : result, null));
            }

            signatureList.clear();
            applications.clear();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // false marks normal completion; onCancelled passes true.
            callback.onScanEnded(false);
            if (this.contextRef != null) {
                this.contextRef.clear();
                this.contextRef = null;
            }
            currentTask = null;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            callback.onScanEnded(true);
            if (this.contextRef != null) {
                this.contextRef.clear();
                this.contextRef = null;
            }
            currentTask = null;
        }

        @Override
        public void onProgressUpdate(ProgressItem... values) {
            super.onProgressUpdate(values);

            // scannedCount is read when this update runs on the main thread, so it may be ahead of
            // values[0]. For example, 3 of 7 gives 42.86, which rounds to 43.
            final long progress = Math.round(scannedCount / (double) totalCount * 100);

            ScanMatch info = values[0].info;
            if (info != null) {
                // The threat flag and the widget refresh happen only when addThreat returns true.
                if (info.isThreat() && DeviceStatus.instance.addThreat(info, true)) {
                    callback.threatFound = true;
                    // The service's widget shows the threat state.
                    callback.owner.parent.service.updateWidget(true);
                }
            } else {
                DeviceStatus.instance.removeThreat(values[0].packageName);
            }

            // The UI is touched only while Home is not paused, and any failure here is ignored so
            // that it cannot stop the rest of the progress handling.
            try {
                if (callback.owner.parent.service.homeActivity.get() != null) {
                    Home home = callback.owner.parent.service.homeActivity.get();
                    if (!home.paused) {
                        home.showScanProgress();
                        home.updateStatus();
                        home.infoText.setText(values[0].sourcePath);
                    }
                }
            } catch (Exception ignored) {
            }

            // The notification and the progress text change only when the rounded percent changes,
            // at most once per percent.
            if (lastProgress != progress) {
                lastProgress = progress;

                final String percent = String.valueOf(progress);

                if (!callback.owner.manual) {
                    callback.builder.setContentText(percent + "%");
                    // The max is 100, so the percent string parses straight back into the bar
                    // position.
                    callback.builder.setProgress(100, Integer.parseInt(percent), false);
                    callback.builder.setColor(ContextCompat.getColor(callback.owner.parent.service, DeviceStatus.instance.getStatusColor()));
                    callback.owner.parent.service.notificationManager.notify(1003,
                            callback.builder.build());
                }

                try {
                    if (callback.owner.parent.service.homeActivity.get() != null)
                        callback.owner.parent.service.homeActivity.get().updateProgress(percent);
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * One published step: the APK path shown in Home's info text, the package name used for
         * threat removal, and the scan result, or null when the app is clean.
         */
        public static class ProgressItem {
            public final String sourcePath;
            public final String packageName;
            public final ScanMatch info;

            public ProgressItem(String sourcePath, String packageName, ScanMatch info, PackageScanTask packageScanCallback) {
                this.packageName = packageName;
                this.sourcePath = sourcePath;
                this.info = info;
            }
        }
    }
}

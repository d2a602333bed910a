/*
 * Runs on the database executor to sync installed apps into the UserApp table. Each package whose
 * stored row is missing or older than its last update time has its APK hashed and is queued for
 * insert or update, and both batches are written after the loop. While the database is being
 * created it posts progress percentages to the main thread through ProgressReporter. Afterwards it
 * clears the creation flag and starts a signature update whose listener ends the creation state.
 */
package com.renneza.spywaredetector.velvera.database;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import app.scan.service.ActivityUtils;
import app.scan.service.ScanCallbacks;

import receivers.LiveScanReceiver;

import app.velvera.signatures.SignatureUpdater;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DatabaseCreationTask implements Runnable {

    public final Context context;
    public final SignatureDatabase signatureDatabase;

    /**
     * total and processed feed the percentage that run publishes.
     */
    public int total;
    public int processed;

    // basic constructor
    public DatabaseCreationTask(SignatureDatabase signatureDatabase, Context context) {
        this.signatureDatabase = signatureDatabase;

        this.context = context;

        total = 0;
        processed = 0;
    }

    @Override
    public void run() {
        ArrayList<userapps.UserApp> newUserApps = new ArrayList<>();
        ArrayList<userapps.UserApp> updateUserApps = new ArrayList<>();

        final PackageManager pm = context.getPackageManager();
        // get a list of installed apps.
        List<android.content.pm.ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        // we scale the total to aprox. 130% because of the signature updated
        total = (int) (packages.size() * 1.3);

        // loop through all installed apps
        for (android.content.pm.ApplicationInfo realPackage : packages) {
            try {
                userapps.UserApp storedApp = signatureDatabase.userAppDao.findByPackageName(realPackage.packageName);
                // if this app is not in the database yet or was updated since
                userapps.UserApp userApp = new userapps.UserApp(realPackage.packageName, pm.getPackageInfo(realPackage.packageName, 0).lastUpdateTime);
                // An app with an unchanged last update time keeps its stored row and is not hashed
                // again.
                if (storedApp == null || storedApp.lastUpdate < userApp.lastUpdate) {
                    File apk = new File(realPackage.publicSourceDir);

                    // packageSha1 is left empty; only the SHA-256 of the APK at publicSourceDir is
                    // stored, in hash.
                    userApp.packageSha1 = "";
                    userApp.hash = ActivityUtils.getFileHash("SHA-256", apk);
                    if (storedApp == null) {
                        newUserApps.add(userApp);
                    } else {
                        updateUserApps.add(userApp);
                    }
                }
            } catch (Exception ignored) {
            }

            // Counted even when the try failed, for example for a package removed between listing
            // and lookup, so progress still advances.
            processed = processed + 1;
            // Progress is published only during the first creation, not on routine syncs.
            if (signatureDatabase.creating) {
                // we publish the progress
                long progress = Math.round(((double) processed / total) * 100);
                // A post is made only when the rounded percentage changes: with total 130,
                // processed 1 gives round(0.77) = 1, which equals the starting value of 1, so
                // nothing is posted.
                if (signatureDatabase.progress != progress) {
                    signatureDatabase.progress = progress;

                    if (signatureDatabase.progressListener != null) {
                        // The post goes through the main looper so the listener is updated on the
                        // UI thread.
                        new Handler(Looper.getMainLooper()).post(new ProgressReporter(this));
                    }
                }
            }
        }

        // Both batches are written in one call each, and a failing write is swallowed.
        if (!newUserApps.isEmpty()) {
            try {
                signatureDatabase.userAppDao.insert(newUserApps.toArray(new userapps.UserApp[0]));
            } catch (Throwable ignored) {
            }
        }
        if (!updateUserApps.isEmpty()) {
            try {
                signatureDatabase.userAppDao.update(updateUserApps.toArray(new userapps.UserApp[0]));
            } catch (Throwable ignored) {
            }
        }
        // the data is now created and correct
        signatureDatabase.preferences.putBoolean("database_creation", false);

        // special case if we are currently creating the signature database, then we need to update the signatures
        // for the full load only
        SignatureUpdater.updateSignatures(context, false, true,
                signatureDatabase.creating,
                !signatureDatabase.creating, signatureDatabase.creating ? new ScanCallbacks.ScanListener() {
                    // A listener is passed only while creating, and both callbacks lead to finish.
                    @Override
                    public void onFinished() {
                        finish();
                    }

                    @Override
                    public void onResult(String result, boolean signatureChanged, boolean packageChanged) {
                        finish();
                    }

                    // Clears creating, then on the main thread tells the listener the build is
                    // over and detaches it.
                    public final void finish() {
                        signatureDatabase.creating = false;
                        if (signatureDatabase.progressListener != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // The field is read again on the main thread because it may
                                    // have been cleared between posting and running.
                                    ScanCallbacks.StateTarget tempProgressListener = signatureDatabase.progressListener;
                                    if (tempProgressListener != null) {
                                        ((LiveScanReceiver.ScanCallback) tempProgressListener).setDatabaseBuilding(false);
                                        signatureDatabase.progressListener = null;
                                    }
                                }
                            });
                        }
                    }
                } : null);
    }
}

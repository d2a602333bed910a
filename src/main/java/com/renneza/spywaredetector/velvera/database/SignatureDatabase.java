/*
 * Wraps the shared Room database for the signature and installed-app tables. The constructor
 * builds the single database instance on first use, fetches both DAOs and queues a
 * DatabaseCreationTask to sync installed apps. addUserApp and deleteUserApp run on the shared
 * executor, while deleteMalwareSignatures and getSignatureVersion run on the caller's thread.
 */
package com.renneza.spywaredetector.velvera.database;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.room.RoomDatabase;

import app.scan.service.ScanCallbacks;

import java.util.List;

public class SignatureDatabase {

    public common.PreferencesStore preferences;
    public signatures.SignatureDao signatureDao;
    public userapps.UserAppDao userAppDao;

    public ScanCallbacks.StateTarget progressListener;
    /**
     * Starts at 1 and is updated by DatabaseCreationTask only when the rounded percentage changes.
     */
    public long progress = 1;
    public boolean creating = false;

    public SignatureDatabase(Context context) {
        preferences = new common.PreferencesStore(context);
        // create the shared database instance once
        if (DatabaseChooser.instance == null) {
            // Double-checked locking on the class, together with the volatile instance field,
            // builds one database per process.
            synchronized (DatabaseChooser.class) {
                if (DatabaseChooser.instance == null) {
                    RoomDatabase.Builder<DatabaseChooser> builder = new RoomDatabase.Builder<>(context, DatabaseChooser.class, "spyware_db");
                    // Lets DAO calls such as deleteMalwareSignatures run on the main thread
                    // without Room rejecting them.
                    builder.allowMainThreadQueries();
                    DatabaseChooser.instance = builder.build();
                }
            }
        }
        DatabaseChooser db = DatabaseChooser.instance;
        // store the database DAO's
        userAppDao = db.userAppDao();
        // the first run has to build the database from scratch
        creating = preferences.sharedPreferences.getBoolean("database_creation", true);
        // sync the installed apps with the database
        DatabaseChooser.executor.execute(new DatabaseCreationTask(this, context));
        signatureDao = db.signatureDao();
    }

    public void addUserApp(final userapps.UserApp userApp) {
        DatabaseChooser.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    userapps.UserApp existingUserApp = userAppDao.findByPackageName(userApp.packageName);
                    // An absent app is inserted; an existing one is updated only when its stored
                    // hash differs, so an identical hash leaves the row untouched.
                    if (existingUserApp == null) {
                        userAppDao.insert(userApp);
                    } else if (!existingUserApp.hash.equals(userApp.hash)) {
                        userAppDao.update(userApp);
                    }
                } catch (Throwable ignored) {
                }
            }
        });
    }

    public void deleteUserApp(final String packageName) {
        DatabaseChooser.executor.execute(new Runnable() {
            @Override
            public void run() {
                userAppDao.deleteByPackageName(packageName);
            }
        });
    }


    /**
     * Deletes the given signature keys. More than 50 are deleted in chunks of at most 50; up to 50
     * go in a single call.
     */
    public void deleteMalwareSignatures(List<String> keyList) {
        if (keyList.size() > 50) {
            String[] keys = keyList.toArray(new String[0]);
            String[][] chunks;
            if (keys.length <= 50) {
                chunks = new String[][]{keys};
            } else {
                // Example: 120 keys give ceil(2.4) = 3 chunks of 50, 50 and 20.
                int chunkCount = (int) Math.ceil((double) keys.length / 50);
                chunks = new String[chunkCount][];

                for (int i = 0; i < chunkCount; i++) {
                    int offset = i * 50;
                    int size = Math.min(keys.length - offset, 50);
                    String[] chunk = new String[size];
                    System.arraycopy(keys, offset, chunk, 0, size);
                    chunks[i] = chunk;
                }
            }

            for (String[] chunk : chunks) {
                signatureDao.deleteKeys(chunk);
            }
        } else {
            // Fifty or fewer keys, including an empty list, go in a single call.
            signatureDao.deleteKeyList(keyList);
        }
    }

    /**
     * Returns the stored version string, or the fixed fallback when none has been saved.
     */
    public static String getSignatureVersion(Context context) {
        // get the current signature version
        return PreferenceManager.getDefaultSharedPreferences(context).getString("velvera_signature_version", "dd-0");
    }
}

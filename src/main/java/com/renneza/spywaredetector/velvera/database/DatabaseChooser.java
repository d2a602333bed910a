/*
 * Declares the Room database holding two entity tables at schema version 1, with a volatile shared
 * instance slot that SignatureDatabase fills and a four-thread executor for background database
 * work.
 */
package com.renneza.spywaredetector.velvera.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Database(entities = {userapps.UserApp.class, signatures.MalwareSignature.class}, version = 1, exportSchema = false)
abstract class DatabaseChooser extends RoomDatabase {

    public static volatile DatabaseChooser instance;
    public static final ExecutorService executor = Executors.newFixedThreadPool(4);

    public DatabaseChooser() {
    }

    public abstract userapps.UserAppDao userAppDao();

    public abstract signatures.SignatureDao signatureDao();
}

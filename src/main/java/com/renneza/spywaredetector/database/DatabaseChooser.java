/*
 * Declares the database type that hands out the user-app and signature DAOs, with a static slot
 * for one shared instance and a fixed four-thread executor.
 */
package com.renneza.spywaredetector.database;

import b.p.g_2;

import com.renneza.spywaredetector.database.signatures.SignatureDao;
import com.renneza.spywaredetector.database.userapps.UserAppDao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class DatabaseChooser extends g_2 {

    public static volatile DatabaseChooser instance;
    public static final ExecutorService executor = Executors.newFixedThreadPool(4);

    public abstract UserAppDao getUserAppDao();

    public abstract SignatureDao getSignatureDao();

}

/*
 * Builds the signature database from scratch against a local SignatureServer and checks the whole
 * first run. An installed app must be stored with its file hash and update time, the server's
 * malware entry for it must reach the signature table, the data version must be saved, and the
 * database_creation flag must be cleared. The server is started before each test and stopped after
 * it so that its fixed port is free. The fake package points at a three-byte temp file, so its
 * hash is known in advance.
 */
package com.renneza.spywaredetector.velvera.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import com.google.gson.JsonParser;
import com.renneza.spywaredetector.DeviceStatus;


import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SignatureServer;
import userapps.UserApp;

@RunWith(RobolectricTestRunner.class)
public class SignatureDatabaseTest {
    private final SignatureServer server = new SignatureServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstBuildStoresInstalledAppsThenChecksSignatures() throws Exception {
        DeviceStatus app = TestApp.get();
        File apk = File.createTempFile("spy", ".apk");
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.spyware";
        info.lastUpdateTime = 1000;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Both sourceDir and publicSourceDir point at the temp file, so the hash is read from that
        // file whichever path is used.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        server.data = JsonParser.parseString("{version: 'dd-5', packages: {'com.example.spyware': 'Android.Spy.Test'}}").getAsJsonObject();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // Consent and database_creation are committed before the database is rebuilt below, so the
        // rebuild runs as a first creation.
        preferences.edit().putBoolean("policy", true).putBoolean("disclosure_accepted", true)
                .putBoolean("database_creation", true).commit();

        // Clearing the cached database makes getDatabase build a new one. creating is true while
        // that build runs, and await idles the looper until the build ends.
        app.database = null;
        SignatureDatabase database = app.getDatabase();
        assertTrue(database.creating);
        TestApp.await(() -> !database.creating);

        UserApp stored = database.userAppDao.findByPackageName("com.example.spyware");
        // The expected hash is fixed for the bytes 1, 2, 3 written above, and lastUpdate must
        // equal the lastUpdateTime of 1000.
        assertEquals("039058c6f2c0cb492c533b0a4d14ef77cc0f78abccced5287d84a1a2011cfb81", stored.hash);
        assertEquals(1000, stored.lastUpdate);
        assertEquals("Android.Spy.Test", database.signatureDao.findMalware("com.example.spyware", stored.hash).name);
        assertEquals("dd-5", SignatureDatabase.getSignatureVersion(app));
        // The default of true makes this assertion fail if the key were removed instead of being
        // set to false.
        assertFalse(preferences.getBoolean("database_creation", true));
    }
}

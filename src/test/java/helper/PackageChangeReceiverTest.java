/*
 * Installs a fake package backed by a three-byte temp file, creates BackgroundService, and sends
 * package added and removed broadcasts for that package. With a Year subscription, a match from
 * the server must give a threat notification and a threats entry, and removing the package must
 * clear both. Without the subscription key, or for a whitelisted package, a local signature match
 * must give neither. Notifications are looked up by the package name's hashCode, and results are
 * awaited through TestApp because the scan and the server call finish asynchronously.
 */
package helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.gson.JsonParser;
import com.renneza.spywaredetector.DeviceStatus;
import com.renneza.spywaredetector.service.BackgroundService;
import com.renneza.spywaredetector.velvera.database.SignatureDatabase;
import com.renneza.spywaredetector.velvera.database.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import standin.SignatureServer;
import signatures.MalwareSignature;

/** A newly installed app is checked by the protection service's package receiver. */
@RunWith(RobolectricTestRunner.class)
public class PackageChangeReceiverTest {
    private static final String SPY = "com.example.spyware";
    private final SignatureServer server = new SignatureServer();
    private DeviceStatus app;
    private SharedPreferences prefs;
    private SignatureDatabase database;

    @Before
    public void setUp() throws Exception {
        app = TestApp.get();
        database = app.getDatabase();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The consent flags are committed before the service is created. The server is started
        // here and stopped in tearDown because its port is fixed.
        prefs.edit().putBoolean("policy", true).putBoolean("disclosure_accepted", true).commit();
        server.start();
        File apk = File.createTempFile("spy", ".apk");
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        PackageInfo info = new PackageInfo();
        info.packageName = SPY;
        info.lastUpdateTime = 7;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = SPY;
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        // Creating BackgroundService is what lets the package broadcasts below reach a receiver.
        // The service object itself is not kept.
        Robolectric.buildService(BackgroundService.class).create();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Notification threatNotification() {
        // The notification id is SPY.hashCode(), so each package gets its own id; null means
        // nothing was posted for it.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(SPY.hashCode());
    }

    private void send(String action) {
        // The package name travels in a package: data URI, as it does in the system's package
        // broadcasts.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + SPY)));
    }

    /** The app is stored; the main looper then gets the scan's outcome (a second's grace). */
    private void addAndSettle() throws Exception {
        send(Intent.ACTION_PACKAGE_ADDED);
        TestApp.await(() -> database.userAppDao.findByPackageName(SPY) != null);
        // An absence cannot be awaited directly, so once the app is stored the looper is idled for
        // one more second before the tests assert that nothing was shown.
        long until = System.currentTimeMillis() + 1000;
        TestApp.await(() -> System.currentTimeMillis() > until);
    }

    @Test
    public void paidPlanGetsThreatAskedFromServerThenRemovalDropsIt() throws Exception {
        // The subscription is stored with quotes around it, as a JSON string.
        prefs.edit().putString("subscription", "\"Year\"").commit();
        // The server knows the package only by name and has empty shas, so the match must come
        // from the package list the app sends.
        server.data = JsonParser.parseString("{version: 'dd-3', packages: {'" + SPY + "': 'Android.Spy.Test'}, shas: {}}").getAsJsonObject();

        send(Intent.ACTION_PACKAGE_ADDED);
        TestApp.await(() -> threatNotification() != null);
        // The package name must appear in the first entries request, which shows that it was asked
        // of the server rather than matched only in the local table.
        assertTrue(sentPackages().contains(SPY));
        assertTrue(DeviceStatus.instance.threats.containsKey(SPY));
        assertNotNull(database.userAppDao.findByPackageName(SPY).hash);

        // Removing the package must delete the stored row and drop the threat entry.
        send(Intent.ACTION_PACKAGE_REMOVED);
        TestApp.await(() -> database.userAppDao.findByPackageName(SPY) == null);
        assertFalse(DeviceStatus.instance.threats.containsKey(SPY));
    }

    private String sentPackages() {
        // The packages field is Base64 of a comma list, and the MIME decoder ignores any line
        // breaks in it. Only the first request is read, so a request must already have been made.
        return new String(java.util.Base64.getMimeDecoder().decode(server.entryRequests.get(0).get("packages").getAsString()));
    }

    @Test
    public void freePlanGetsNoThreatNotification() throws Exception {
        // The signature is inserted straight into the local table, so a match exists without any
        // server data. Even so, without a subscription no notification may follow.
        database.signatureDao.insert(new MalwareSignature(SPY, "Android.Spy.Test"));
        addAndSettle();
        assertNull(threatNotification());
        assertFalse(DeviceStatus.instance.threats.containsKey(SPY));
    }

    @Test
    public void whitelistedAppIsSkipped() throws Exception {
        prefs.edit().putString("subscription", "\"Year\"").commit();
        // The whitelist is changed on the live instance, so it applies only to the application
        // object this test got from TestApp.get.
        DeviceStatus.instance.whitelist.add(SPY);
        database.signatureDao.insert(new MalwareSignature(SPY, "Android.Spy.Test"));
        addAndSettle();
        assertNull(threatNotification());
        assertEquals(0, DeviceStatus.instance.threats.size());
    }
}

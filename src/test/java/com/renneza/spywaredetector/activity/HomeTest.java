/*
 * Robolectric tests for Home against a real BackgroundService, bound through the shadow
 * application. setUp stores consent and a signature version, and installs three packages whose APK
 * files are temp files holding their own package name. It also makes AsyncTask run inline, so a
 * scan normally completes within one click and one looper idle. Tests seed threats, signatures or
 * a local SignatureServer, then drive the scan button, back key, swipes and cards. They check
 * DeviceStatus threats, Home flags, ScanManager.currentTask and the stored preferences. tearDown
 * clears the static task and DeviceStatus.instance so that state does not carry into the next
 * test.
 */
package com.renneza.spywaredetector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.renneza.spywaredetector.DeviceStatus;
import com.renneza.spywaredetector.R;
import com.renneza.spywaredetector.service.BackgroundService;
import com.renneza.spywaredetector.velvera.database.SignatureDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.google.gson.JsonParser;
import com.renneza.spywaredetector.velvera.database.DatabaseCreationTask;
import com.renneza.spywaredetector.velvera.database.TestApp;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import scan.ScanStatus;
import scan.ScanManager;
import scan.ScanMatch;
import standin.SignatureServer;
import userapps.UserApp;
import signatures.MalwareSignature;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Packages installed in setUp; each test chooses among them which to treat as threats.
     */
    static final String SPY = "com.example.spy", SPY2 = "com.example.spy2", SPY3 = "com.example.spy3";
    DeviceStatus app;
    SharedPreferences prefs;
    BackgroundService service;
    /**
     * Receives the scan tasks when a test swaps the AsyncTask executor for held::add. The scan
     * then stays in progress and can be stopped.
     */
    final List<Runnable> held = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A fresh start; its first sync ends before consent, so it sends nothing.
        app = TestApp.get();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Consent given, signatures loaded, installed apps already in the database.
        prefs.edit().putBoolean("policy", true).putBoolean("disclosure_accepted", true)
                .putBoolean("database_creation", false).putString("velvera_signature_version", "dd-1").commit();
        install(SPY);
        install(SPY2);
        install(SPY3);
        // The service is created directly and its binder registered for BackgroundService, so
        // Home's bind reaches this instance. Tests can then read service.homeActivity and
        // service.scanRunning.
        service = Robolectric.buildService(BackgroundService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundService.class), service.onBind(null));
        // Runs every AsyncTask inline on the calling thread, so a scan task finishes during the
        // click that starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Both fields are static, so they are reset here; otherwise a later test would see this
        // test's scan task or application state.
        ScanManager.currentTask = null;
        DeviceStatus.instance = null;
    }

    /**
     * Writes a temp APK whose bytes are just the package name, which makes its SHA-256
     * predictable. It then registers the package with sourceDir and publicSourceDir pointing at
     * that file.
     */
    void install(String pkg) throws Exception {
        File apk = File.createTempFile(pkg, ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(pkg.getBytes());
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Builds a match already marked MALWARE with a fixed threat name. The saved-threat test looks
     * for that name in the stored JSON.
     */
    static ScanMatch threat(String pkg) {
        ScanMatch match = new ScanMatch(pkg);
        match.setStatus(ScanStatus.MALWARE);
        match.setThreatName("Android.Spy.Test");
        return match;
    }

    /**
     * setup() takes the activity to resumed. The idle afterwards runs work posted to the main
     * looper, such as callbacks from the bind.
     */
    Home open() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        idle();
        return home;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Measures with zero specs and lays the list out at 1000 by 4000 so the threat cards are
     * bound. Returns the child view with the given id from the card at that position.
     */
    static View card(Home home, int position, int id) {
        RecyclerView list = home.detailsList;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Clicks the main button as a user would. With the inline executor and the idle, the scan it
     * starts has normally run to its end on return.
     */
    void scan(Home home) {
        home.scanButton.clickView.performClick();
        idle();
    }

    @Test
    public void homeOpensBoundToServiceWithSavedThreats() {
        // Two threats are saved, one for a package that is not installed. Resetting
        // DeviceStatus.instance and calling onCreate again makes the application load them afresh.
        app.storage.putObjectList("found_matches_threats", List.of(threat(SPY), threat("com.example.gone")));
        DeviceStatus.instance = null;
        app.onCreate();

        Home home = open();

        assertEquals(home, service.homeActivity.get());
        // Home is expected both to start the service and to bind to it.
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Only the still installed package is restored.
        assertEquals("1", text(home.problemsText));
        assertEquals("Scan", text(home.scanButton.clickView));
        assertEquals(1, home.threatAdapter.getItemCount());
    }

    @Test
    public void manualScanFindsInstalledSpywareByPackageName() {
        // A signature matching SPY by package name. SPY2 and SPY3 have none, so only SPY may
        // become a threat.
        app.getDatabase().signatureDao.insert(new MalwareSignature(SPY, "Android.Spy.Test"));
        Home home = open();

        scan(home);

        assertTrue(app.threats.containsKey(SPY));
        assertFalse(app.threats.containsKey(SPY2));
        assertFalse(home.scanning);
        assertFalse(service.scanRunning);
        assertNull(ScanManager.currentTask);
        // A scan with a finding leaves the details list shown and the main button reading Fix.
        assertTrue(home.detailsShown);
        assertEquals("Fix", text(home.scanButton.clickView));
        assertEquals(1, home.threatAdapter.getItemCount());
        // Saved with its tag, for the next start.
        assertTrue(prefs.getString("found_matches_threats", "").contains("{\"label\":\"Android.Spy.Test\""));
    }

    @Test
    public void firstScanFetchesSignaturesThenFindsSpywareByApkHash() throws Exception {
        // A package of its own: the Signature table outlives the test.
        String spy = "com.example.hashed";
        install(spy);
        // An older stored version than the one setUp wrote, so the server's dd-2 counts as newer.
        prefs.edit().putString("velvera_signature_version", "dd-0").commit();
        // SHA-256 of the APK bytes, which install wrote as the package name, printed as 64
        // lowercase hex digits. %064x keeps leading zeros: a digest starting with byte 0x0a gives
        // text starting with 0a, where plain %x would drop the zero.
        String hash = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(spy.getBytes())));
        // The user-app row carries the hash, so the match can only come from the server's shas
        // table, not from a package-name signature.
        UserApp row = new UserApp(spy, 1);
        row.hash = hash;
        app.getDatabase().userAppDao.insert(row);
        SignatureServer server = new SignatureServer();
        server.data = JsonParser.parseString("{version: 'dd-2', shas: {'" + hash + "': 'Android.Spy.Hash'}}").getAsJsonObject();
        server.start();
        try {
            Home home = open();
            scan(home);
            // The fetch does not finish within the click, so the test waits with TestApp.await
            // until the threat is present and the scan has ended.
            TestApp.await(() -> app.threats.containsKey(spy) && !home.scanning);

            // Exactly one entry request reached the server, and the stored signature version
            // became the server's.
            assertEquals(1, server.entryRequests.size());
            assertEquals("dd-2", SignatureDatabase.getSignatureVersion(app));
            assertEquals("Fix", text(home.scanButton.clickView));
        } finally {
            server.stop();
        }
    }

    @Test
    public void scanKeepsAStoredThreatWhoseApkCannotBeRead() throws Exception {
        // The threat is stored and the APK behind it deleted, so the scan cannot read the file.
        // The stored threat must still be there afterwards.
        app.addThreat(threat(SPY2), false);
        new File(app.getPackageManager().getApplicationInfo(SPY2, 0).publicSourceDir).delete();
        Home home = open();

        scan(home);

        assertTrue(app.threats.containsKey(SPY2));
        assertFalse(home.scanning);
    }

    @Test
    public void whitelistedPackageIsSkippedByTheScan() {
        app.getDatabase().signatureDao.insert(new MalwareSignature(SPY, "Android.Spy.Test"));
        // The signature matches SPY, but the whitelist entry keeps the scan from flagging it. The
        // device stays safe and the details stay hidden.
        app.whitelist.add(SPY);
        Home home = open();

        scan(home);

        assertTrue(app.isSafe());
        assertFalse(home.detailsShown);
        assertEquals("Scan", text(home.scanButton.clickView));
    }

    @Test
    public void withoutConsentScanOpensTheTermsInstead() {
        // Disclosure consent is withdrawn. The scan button must then start ActivityTerms for a
        // result, with request code 350, and must start no scan.
        prefs.edit().putBoolean("disclosure_accepted", false).commit();
        Home home = open();

        scan(home);

        ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ActivityTerms.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(350, next.requestCode);
        assertFalse(service.scanRunning);
    }

    @Test
    public void stopDuringScanCancelsTheTaskAndResetsHome() {
        // Tasks are held instead of run, so the scan stays in progress. The back key and the
        // positive button of the confirmation dialog then stop it.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Home home = open();
        scan(home);
        assertTrue(home.scanning);
        assertEquals(View.VISIBLE, home.infoText.getVisibility());
        ScanManager.ScanTask task = ScanManager.currentTask;

        home.onBackPressed();
        click(ShadowDialog.getLatestDialog(), R.id.mButtonPos);

        assertTrue(task.isCancelled());
        assertNull(ScanManager.currentTask);
        assertFalse(home.scanning);
        assertFalse(service.scanRunning);
        assertEquals("Scan", text(home.scanButton.clickView));
    }

    @Test
    public void scanWaitsForTheDatabaseBuildShowingItsProgress() throws Exception {
        SignatureServer server = new SignatureServer();
        server.data = JsonParser.parseString("{version: 'dd-2', packages: {'" + SPY + "': 'Android.Spy.Test'}}").getAsJsonObject();
        server.start();
        try {
            Home home = open();
            SignatureDatabase database = app.getDatabase();
            // Marks the database as being built, so the scan waits for the build rather than
            // scanning at once.
            database.creating = true;
            scan(home);
            // Runs the build directly on the test thread. Its progress posts land on the main
            // looper, which is drained one task at a time so the percent text can be read
            // mid-build.
            new DatabaseCreationTask(database, app).run();
            // The build's first progress post is queued before the server's answer.
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertEquals(database.progress + "%", text(home.percentText));

            // The build fills signatures from the server's packages entry. The waiting scan then
            // finds SPY, and the creating flag is cleared.
            TestApp.await(() -> app.threats.containsKey(SPY) && !home.scanning);
            assertFalse(database.creating);
        } finally {
            server.stop();
        }
    }

    @Test
    public void stopDuringDatabaseBuildCancelsTheWaitingScan() {
        Home home = open();
        SignatureDatabase database = app.getDatabase();
        // The database is marked as building but no build is ever run. The scan therefore
        // registers a progress listener and waits.
        database.creating = true;
        scan(home);
        assertTrue(database.progressListener != null && home.scanning);

        // Back alone, with no dialog click, is expected to drop the listener, clear the task and
        // reset both scanning flags.
        home.onBackPressed();
        idle();

        assertNull(database.progressListener);
        assertNull(ScanManager.currentTask);
        assertFalse(home.scanning);
        assertFalse(service.scanRunning);
    }

    @Test
    public void detailsSlideInOnLeftSwipeAndOutOnBack() {
        app.addThreat(threat(SPY), false);
        Home home = open();
        View swipe = home.findViewById(R.id.swipe);
        // A left swipe at y=300 within 20 ms: down at x=600, move to 350, up at 100. That is 500
        // px in total towards the left.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 350, 300, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300, 0));

        assertTrue(home.detailsShown);
        assertEquals(View.VISIBLE, home.detailsList.getVisibility());
        assertEquals("Fix", text(home.scanButton.clickView));

        home.backButton.performClick();
        assertFalse(home.detailsShown);
        assertEquals("Scan", text(home.scanButton.clickView));
    }

    @Test
    public void cardUninstallAndWhitelistRemoveTheThreat() {
        app.addThreat(threat(SPY), false);
        app.addThreat(threat(SPY2), false);
        Home home = open();
        home.showDetails();
        // Text starts at the reading start of a left-to-right device.
        assertEquals(Gravity.START, ((TextView) card(home, 0, R.id.mTitle)).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);

        // The card's positive button asks the system to uninstall, with request code 320. An OK
        // result removes only that threat, leaving SPY2 as card 0.
        card(home, 0, R.id.mButtonPos).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, request.intent.getAction());
        assertEquals(320, request.requestCode);
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertFalse(app.threats.containsKey(SPY));
        assertEquals(1, home.threatAdapter.getItemCount());

        // The negative button, once confirmed in the dialog, whitelists SPY2. The last threat
        // goes, the list empties, the saved whitelist gains the package and the banner shows.
        card(home, 0, R.id.mButtonNeg).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.mButtonPos);
        assertTrue(app.isSafe());
        assertEquals(0, home.threatAdapter.getItemCount());
        assertTrue(prefs.getString("whitelisted_apps", "").contains(SPY2));
        assertEquals(View.VISIBLE, home.bannerView.getVisibility());
    }

    @Test
    public void failedUninstallOffersTheAppSettings() {
        app.addThreat(threat(SPY), false);
        Home home = open();
        home.showDetails();
        card(home, 0, R.id.mButtonPos).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();

        // A cancelled uninstall keeps the threat and opens a dialog. Its positive button starts
        // the system app details page for the package, with request code 340.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.uninstall_failed), text(dialog.findViewById(R.id.mTitleNormal)));
        click(dialog, R.id.mButtonPos);

        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());
        assertEquals("package:" + SPY, settings.intent.getDataString());
        assertEquals(340, settings.requestCode);
        assertTrue(app.threats.containsKey(SPY));
    }

    @Test
    public void fixAllOffersEachAppInTurnThenTheRatingDialog() {
        app.addThreat(threat(SPY), false);
        app.addThreat(threat(SPY2), false);
        app.addThreat(threat(SPY3), false);
        Home home = open();
        home.showDetails();

        // With details shown, the main button reads Fix. Clicking it starts uninstall requests
        // with code 330, one package at a time, in the order the threats were added.
        home.scanButton.clickView.performClick();
        for (String pkg : new String[]{SPY, SPY2, SPY3}) {
            ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(330, request.requestCode);
            assertEquals("package:" + pkg, request.intent.getDataString());
            // The phone's order: the removal broadcast, then the uninstaller's result.
            shadowOf(app.getPackageManager()).deletePackage(pkg);
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
            idle();
            shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
            idle();
            // After each round the adapter must hold exactly as many cards as there are threats
            // left.
            assertEquals(app.threats.size(), home.threatAdapter.getItemCount());
        }

        assertTrue(app.isSafe());
        // Once all three are gone, a rating AlertDialog is expected. Its negative button stores
        // ask_rating as false.
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        rating.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(prefs.getBoolean("ask_rating", true));
    }

    @Test
    public void getItOpensTheOffer() {
        Home home = open();
        home.showDetails();

        home.findViewById(R.id.get_it).performClick();

        assertEquals(ActivityInApp.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Drives SignatureUpdater and DeviceStatus under Robolectric against a local SignatureServer; each
 * test sets the server's reply data and reads the requests it recorded. Every test starts with
 * consent granted and the server running. It seeds the UserApp and Signature tables, calls the
 * updater and waits until Heard reports a version. It then checks what was sent, what the database
 * holds and what the listener heard.
 */
package app.velvera.signatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renneza.spywaredetector.DeviceStatus;
import com.renneza.spywaredetector.velvera.database.SignatureDatabase;
import com.renneza.spywaredetector.velvera.database.TestApp;

import app.scan.service.ScanCallbacks;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import scan.ScanMatch;

import standin.SignatureServer;
import userapps.UserApp;
import signatures.MalwareSignature;

@RunWith(RobolectricTestRunner.class)
public class SignatureUpdaterTest {
    /**
     * A new server per test, since JUnit creates the test class anew for each method.
     */
    private final SignatureServer server = new SignatureServer();
    private DeviceStatus app;
    private SharedPreferences preferences;
    private SignatureDatabase database;

    /** What the listener heard. */
    static class Heard implements ScanCallbacks.ScanListener {
        String version;
        boolean updated, changed, finished;

        public void onFinished() {
            finished = true;
        }

        public void onResult(String version, boolean updated, boolean changed) {
            this.version = version;
            this.updated = updated;
            this.changed = changed;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = TestApp.get();
        database = app.getDatabase();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so both consent flags are set before any updater call;
        // nothingIsSentWithoutConsent clears one of them.
        preferences.edit().putBoolean("policy", true).putBoolean("disclosure_accepted", true).commit();
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void addApp(String packageName, String hash, long lastUpdate) {
        UserApp userApp = new UserApp(packageName, lastUpdate);
        userApp.hash = hash;
        database.userAppDao.insert(userApp);
    }

    /**
     * Waits a fixed time through TestApp.await, giving any late background send the chance to
     * reach the server before the test checks that none did.
     */
    private static void idleFor(long millis) throws Exception {
        long until = System.currentTimeMillis() + millis;
        TestApp.await(() -> System.currentTimeMillis() > until);
    }

    /**
     * Requests carry their fields as MIME Base64, and the MIME decoder also accepts line breaks
     * inside the value.
     */
    private static String sent(JsonObject request, String field) {
        return new String(Base64.getMimeDecoder().decode(request.get(field).getAsString()), StandardCharsets.UTF_8);
    }

    @Test
    public void checkStoresMatchesAndDeletesRemovedEntries() throws Exception {
        addApp("com.example.a", "sha-a", 1);
        addApp("com.example.b", "sha-b", 2);
        // 120 withdrawn hashes go to the database in chunks of 50, one package in a single call
        JsonArray removedShas = new JsonArray();
        for (int i = 0; i < 120; i++) {
            database.signatureDao.insert(new MalwareSignature("old-" + i, "Old"));
            removedShas.add("old-" + i);
        }
        database.signatureDao.insert(new MalwareSignature("com.example.gone", "Old"));
        database.signatureDao.insert(new MalwareSignature("kept", "Kept"));
        server.data = JsonParser.parseString("{version: 'dd-7', shas: {'sha-a': 'Mal.A'}, packages: {'com.example.b': 'Mal.B'},"
                + " 'removed-packages': ['com.example.gone']}").getAsJsonObject();
        server.data.add("removed-shas", removedShas);

        Heard heard = new Heard();
        SignatureUpdater.checkSignatures(app, true, heard);
        // The flag is already set when checkSignatures returns, and it clears once the result has
        // been delivered.
        assertTrue(DeviceStatus.instance.updating);
        TestApp.await(() -> heard.version != null);

        assertEquals("dd-7", heard.version);
        assertTrue(heard.updated && heard.changed);
        assertFalse(DeviceStatus.instance.updating);
        // Both app hashes are expected in one comma-separated list, sha-a before sha-b.
        assertTrue(sent(server.entryRequests.get(0), "shas").contains("sha-a,sha-b"));
        assertEquals("Mal.A", database.signatureDao.findMalware("com.example.a", "sha-a").name);
        assertEquals("Mal.B", database.signatureDao.findMalware("com.example.b", "sha-b").name);
        // The table held 122 rows before the check: 120 old-i rows, com.example.gone and kept.
        // Removing 121 of them and adding sha-a and com.example.b leaves 3.
        assertEquals(3, database.signatureDao.getAll().size());
        assertNotNull(database.signatureDao.findMalware("kept", "kept"));
        assertEquals("dd-7", SignatureDatabase.getSignatureVersion(app));
    }

    @Test
    public void threatReportFetchesTokenOnInvalidTokenAndSendsAgain() throws Exception {
        ScanMatch match = new ScanMatch("com.example.spyware");
        match.setHash("sha-a");
        match.setThreatName("Mal.A");
        assertTrue(app.addThreat(match, true));
        TestApp.await(() -> server.reports.size() == 2);

        // The first report goes out with an empty token. The test expects a token to be fetched
        // and stored under key_cloud_token, then the report sent again with that token.
        assertEquals("", server.reports.get(0).get("token"));
        String token = preferences.getString("key_cloud_token", null);
        assertTrue(server.tokens.contains(token));
        assertEquals(token, server.reports.get(1).get("token"));
        assertEquals("com.example.spyware", server.reports.get(1).get("package_name"));
        assertEquals("sha-a", server.reports.get(1).get("sha256"));
        assertTrue(server.reports.get(1).get("detected").contains("Mal.A"));
    }

    @Test
    public void nothingIsSentWithoutConsent() throws Exception {
        preferences.edit().putBoolean("disclosure_accepted", false).commit();
        Heard heard = new Heard();
        // Without disclosure_accepted the check still ends with onFinished but sends nothing, and
        // logMalware sends no report either; idleFor gives any send time to appear.
        SignatureUpdater.checkSignatures(app, false, heard);
        SignatureUpdater.logMalware(app, "com.example.spyware", "", "Pixel", "35", "[]", "sha-a", "malware", true);
        idleFor(500);

        assertTrue(heard.finished);
        assertTrue(server.entryRequests.isEmpty() && server.reports.isEmpty());
    }

    @Test
    public void throttledCheckSendsNothingWithinFifteenMinutes() throws Exception {
        // 14 minutes is inside the 15-minute limit, so the stored version dd-3 is reported before
        // checkSignatures returns, with no request and no change.
        preferences.edit().putString("velvera_signature_version", "dd-3")
                .putLong("key_last_entry_scan", System.currentTimeMillis() - 14 * 60 * 1000).commit();
        Heard heard = new Heard();
        SignatureUpdater.checkSignatures(app, true, heard);
        assertEquals("dd-3", heard.version);
        assertFalse(heard.updated || heard.changed);
        assertTrue(server.entryRequests.isEmpty());

        // 16 minutes is past the limit, so exactly one entry request goes out.
        preferences.edit().putLong("key_last_entry_scan", System.currentTimeMillis() - 16 * 60 * 1000).commit();
        Heard later = new Heard();
        SignatureUpdater.checkSignatures(app, true, later);
        TestApp.await(() -> later.version != null);
        assertEquals(1, server.entryRequests.size());
    }

    @Test
    public void newAppCheckSendsOnlyNewEntriesAndKeepsRemovedOnes() throws Exception {
        // Only apps updated after 5000 are sent: sha-new at 6000 is, sha-old at 4000 is not.
        preferences.edit().putLong("key_last_entry_scan", 5000).commit();
        addApp("com.example.old", "sha-old", 4000);
        addApp("com.example.new", "sha-new", 6000);
        database.signatureDao.insert(new MalwareSignature("sha-old", "Mal.Old"));
        server.data = JsonParser.parseString("{version: 'dd-8', 'removed-shas': ['sha-old']}").getAsJsonObject();

        Heard heard = new Heard();
        // This check sends only new entries; its reply lists sha-old as removed, yet the test
        // expects that signature to stay.
        SignatureUpdater.updateSignatures(app, false, false, true, true, heard);
        TestApp.await(() -> heard.version != null);

        String shas = sent(server.entryRequests.get(0), "shas");
        assertTrue(shas.contains("sha-new") && !shas.contains("sha-old"));
        assertTrue(sent(server.entryRequests.get(0), "packages").contains("com.example.new"));
        assertNotNull(database.signatureDao.findMalware("sha-old", "sha-old"));
    }

    @Test
    public void invalidTokenAfterRefreshIsNotSentAgain() throws Exception {
        // The server issues no tokens, so the report sent after the single token request is
        // refused as well; the test expects no third report even after a further 500 ms.
        server.issueTokens = false;
        SignatureUpdater.logMalware(app, "com.example.spyware", "", "Pixel", "35", "[]", "sha-a", "malware", true);
        TestApp.await(() -> server.reports.size() == 2);
        idleFor(500);

        assertEquals(2, server.reports.size());
        assertEquals(1, server.tokenRequests.size());
    }
}

/*
 * Drives FirebaseService with data-only push messages built in the test and checks three effects:
 * the trial flag in the default shared preferences, a notification for one version_code but not
 * another, and one signature check after update messages. Each test takes the application from
 * TestApp.get, which also waits out the first database build, and gets a freshly created service
 * from Robolectric. The signature test runs a local SignatureServer and stops it in finally,
 * because the server's port is fixed and the next test needs it free.
 */
package com.renneza.spywaredetector.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;
import com.renneza.spywaredetector.DeviceStatus;
import com.renneza.spywaredetector.velvera.database.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.SignatureServer;

/** Push messages, handed to the service the way the messaging library hands them. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseServiceTest {
    private DeviceStatus app;
    private SharedPreferences prefs;
    private FirebaseService service;

    @Before
    public void setUp() throws Exception {
        app = TestApp.get();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        service = Robolectric.buildService(FirebaseService.class).create().get();
    }

    /**
     * Takes keys and values in turn, so it needs an even count: with an odd count the last key has
     * no value and keyValues[i + 1] throws ArrayIndexOutOfBoundsException. For example,
     * receive("type", "x") adds one pair at i = 0 and stops at i = 2.
     */
    private void receive(String... keyValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) message.addData(keyValues[i], keyValues[i + 1]);
        service.onMessageReceived(message.build());
    }

    @Test
    public void trialMessagesSetTheTrialKey() {
        // The defaults false and true are chosen so that each assertion fails if the key was never
        // written, so both messages must really store the flag.
        receive("type", "enable_trial_sp");
        assertTrue(prefs.getBoolean("trial", false));
        receive("type", "disable_trial_sp");
        assertFalse(prefs.getBoolean("trial", true));
    }

    @Test
    public void messageForThisVersionIsNotified() {
        // The 1213 message must show nothing: there is one notification in all, and it carries the
        // second message's title and text.
        receive("version_code", "1213", "title", "Old", "content", "Skipped");
        receive("version_code", "1214", "title", "News", "content", "Hello");
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("News", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("Hello", shadowOf(shown.get(0)).getContentText());
    }

    @Test
    public void signatureUpdateMessageChecksWithinFifteenMinutes() throws Exception {
        // Both flags are written with commit, which is synchronous, so they are already stored
        // when the service reads them on its first check.
        prefs.edit().putBoolean("policy", true).putBoolean("disclosure_accepted", true).commit();
        SignatureServer server = new SignatureServer();
        server.data = JsonParser.parseString("{version: 'dd-5', packages: {}, shas: {}}").getAsJsonObject();
        server.start();
        try {
            // Two update messages in a row, then 15 minutes of main-looper time. The single
            // entries request asserted below shows that the two messages led to only one check in
            // that window.
            receive("type", "signature_update");
            receive("type", "signature_update");
            shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.MINUTES);
            // The server's answer arrives on another thread, so await keeps idling the main looper
            // until the version from the server data is stored.
            TestApp.await(() -> "dd-5".equals(prefs.getString("velvera_signature_version", "")));
            assertEquals(1, server.entryRequests.size());
        } finally {
            server.stop();
        }
    }
}

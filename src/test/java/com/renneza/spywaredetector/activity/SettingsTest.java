/*
 * Robolectric tests for the Settings screen: rows that start activities, links and a chooser, the
 * paid-only switches, and the manual signature check. The static helpers openFromHome, click and
 * text are shared with the other activity tests. click performs the click and returns the next
 * started intent, or null when nothing was started. The subscription preference decides the FREE
 * or PRO label and whether the real-time switch can be used. The signature check runs against a
 * local SignatureServer, and then against a silent socket on the same port, to cover the update,
 * no-update and no-answer cases.
 */
package com.renneza.spywaredetector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.renneza.module.myps.activity.MYPSLogin;
import com.renneza.spywaredetector.R;
import com.renneza.spywaredetector.receiver.BootUpReceiver;
import com.renneza.spywaredetector.service.BackgroundService;
import com.renneza.spywaredetector.velvera.database.TestApp;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import app.scan.service.LogStorage;
import standin.SignatureServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Home's gear opens Settings, built here from the intent Home started. */
    static Settings openFromHome() {
        Application app = RuntimeEnvironment.getApplication();
        // A running service is registered for BackgroundService so Home's bind request reaches a
        // live instance during setup.
        BackgroundService service = Robolectric.setupService(BackgroundService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundService.class), service.onBind(null));
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        Intent intent = click(home, R.id.mSettings);
        assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Settings.class, intent).setup().get();
    }

    /**
     * Returns the intent the click started, or null when nothing was started; the confirm-first
     * row relies on that null.
     */
    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Title of the first event of the first day that LogStorage returns. The tests compare it with
     * the action they just made.
     */
    private String lastLog() {
        return LogStorage.loadDayLogs(app).get(0).events.get(0).getTitle();
    }

    @Test
    public void rowsOpenTheirScreensAndLinks() {
        Settings settings = openFromHome();
        // With no subscription preference stored, the version label reads FREE.
        assertEquals("FREE", text(settings, R.id.current_version));
        assertEquals(ActivityLogs.class.getName(), target(click(settings, R.id.mLogs)));
        assertEquals(ActivityWhitelist.class.getName(), target(click(settings, R.id.mWhitelist)));
        assertEquals(ActivityInApp.class.getName(), target(click(settings, R.id.inApp)));
        // The manageSub row is told apart only by its manageMode extra being true.
        assertTrue(click(settings, R.id.manageSub).getBooleanExtra("manageMode", false));
        assertEquals(MYPSLogin.class.getName(), target(click(settings, R.id.myPS)));
        // Policy and disclosure both open ActivityTerms and differ only in the view extra, 0 and
        // 1. The value 1 matches the extra sent by the first-launch disclosure link.
        Intent policy = click(settings, R.id.mPolicy);
        assertEquals(ActivityTerms.class.getName(), target(policy));
        assertEquals(0, policy.getIntExtra("view", -1));
        assertEquals(1, click(settings, R.id.mDisclosure).getIntExtra("view", -1));
        assertEquals("https://www.vendor.example/en/faq", click(settings, R.id.mFeedback).getDataString());
        // Share wraps the real intent in a chooser, carried in EXTRA_INTENT. That intent's text
        // ends with details?id= and the app's package name.
        Intent share = click(settings, R.id.mShare);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));

        // Facebook asks first; the link opens only after "yes".
        assertNull(click(settings, R.id.mFacebook));
        ShadowDialog.getLatestDialog().findViewById(R.id.mButtonPos).performClick();
        assertEquals("https://www.facebook.com/examplevendor", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void paidUserSwitchesAreStoredAndLogged() {
        // The stored subscription value keeps its surrounding quotes; with it set, the label reads
        // PRO.
        prefs.edit().putString("subscription", "\"Year\"").apply();
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals("PRO", text(settings, R.id.current_version));
        // For a paying user the pro marker is hidden, and the real-time switch is on while no
        // real_time value is stored.
        assertEquals(View.GONE, settings.findViewById(R.id.mProRealTime).getVisibility());
        assertTrue(settings.realTimeSwitch.isChecked());

        // Clicking the row turns real time off, saves real_time as false and logs the disabled
        // event.
        settings.findViewById(R.id.mRealTime).performClick();
        assertFalse(prefs.getBoolean("real_time", true));
        assertEquals(app.getString(R.string.logfile_realtime_disabled), lastLog());

        // The boot row also disables BootUpReceiver through the package manager. The second click
        // enables it again.
        settings.findViewById(R.id.mDeviceBoot).performClick();
        assertFalse(prefs.getBoolean("device_boot", true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootUpReceiver.class)));
        assertEquals(app.getString(R.string.logfile_boot_disabled), lastLog());
        settings.findViewById(R.id.mDeviceBoot).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootUpReceiver.class)));
    }

    @Test
    public void freeUserCannotSwitchRealTime() {
        // The controller is kept so the same screen can be paused and resumed later.
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
        Settings settings = controller.get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.mProRealTime).getVisibility());
        assertEquals(View.GONE, settings.realTimeSwitch.getVisibility());
        // For a free user the row opens ActivityInApp instead. Even flipping the hidden switch in
        // code stores nothing and leaves real time reported off.
        assertEquals(ActivityInApp.class.getName(), target(click(settings, R.id.mRealTime)));
        settings.realTimeSwitch.setChecked(!settings.realTimeSwitch.isChecked());
        assertFalse(prefs.contains("real_time"));
        assertFalse(Settings.isRealTimeEnabled(app));

        // Back from a purchase made meanwhile: the labels follow.
        prefs.edit().putString("subscription", "\"Year\"").apply();
        // A pause and resume must pick up the subscription stored meanwhile, so the label turns to
        // PRO and the in-app area hides.
        controller.pause().resume();
        assertEquals("PRO", text(settings, R.id.current_version));
        assertEquals(View.GONE, settings.findViewById(R.id.inAppArea).getVisibility());
    }

    @Test
    public void checkSignaturesNow() throws Exception {
        TestApp.get();
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
        Settings settings = controller.get();
        // Without the disclosure the policies open instead.
        assertEquals(ActivityTerms.class.getName(), target(click(settings, R.id.mButtonSignature)));

        // Checked a minute ago: the updater answers at once that there is nothing new.
        prefs.edit().putBoolean("policy", true).putBoolean("disclosure_accepted", true)
                .putLong("key_last_entry_scan", System.currentTimeMillis() - 60_000)
                .putString("velvera_signature_version", "dd-7").apply();
        // With the last check one minute (60,000 ms) back, the click logs a manual check and
        // toasts that nothing is new. The button ends enabled with the progress INVISIBLE, and the
        // stored version is shown.
        click(settings, R.id.mButtonSignature);
        assertEquals(app.getString(R.string.logfile_check_manually), lastLog());
        assertEquals(app.getString(R.string.no_dd_live_signature_update), ShadowToast.getTextOfLatestToast());
        assertTrue(settings.findViewById(R.id.mButtonSignature).isEnabled());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.progress).getVisibility());
        assertEquals(String.format(app.getString(R.string.database_version), "dd-7"), text(settings, R.id.mSignature));

        // Later, the server has a newer version: the toast tells it and the version text follows.
        SignatureServer server = new SignatureServer();
        // The server offers a newer version. Setting the last-check time to 0 before the click
        // lets the request go out.
        server.data = JsonParser.parseString("{version: 'dd-8'}").getAsJsonObject();
        server.start();
        try {
            prefs.edit().putLong("key_last_entry_scan", 0).apply();
            click(settings, R.id.mButtonSignature);
            // The button being enabled again marks the end of the check, so the test waits for it
            // before reading the toast and version text.
            TestApp.await(() -> settings.findViewById(R.id.mButtonSignature).isEnabled());
            assertEquals(String.format(app.getString(R.string.successfull_update), "dd-8"), ShadowToast.getTextOfLatestToast());
            assertEquals(String.format(app.getString(R.string.database_version), "dd-8"), text(settings, R.id.mSignature));
        } finally {
            server.stop();
        }

        // Left before a server that never answers does: the next visit can check again.
        try (ServerSocket silent = new ServerSocket(SignatureServer.PORT, 50, InetAddress.getLoopbackAddress())) {
            prefs.edit().putLong("key_last_entry_scan", 0).apply();
            click(settings, R.id.mButtonSignature);
            // The screen is destroyed while the check hangs. A fresh Settings must still show the
            // button enabled.
            controller.pause().stop().destroy();
            assertTrue(Robolectric.buildActivity(Settings.class).setup().get().findViewById(R.id.mButtonSignature).isEnabled());
        }
    }
}

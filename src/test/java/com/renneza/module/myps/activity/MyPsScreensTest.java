/*
 * Exercises the account screens end to end under Robolectric: activities are built, fields typed
 * and buttons clicked, and waitFor advances the main looper until the network answer has been
 * handled. Most tests first register through MYPSRegister against MyPsStandIn. Tests that need
 * replies it does not give start their own HttpServer and point MyPsHelper.api at it through
 * pointAt. Results are read from toasts, dialogs, field errors, started intents and MyPsHelper's
 * stored state.
 */
package com.renneza.module.myps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.renneza.module.myps.MyPsApi;
import com.renneza.module.myps.MyPsHelper;
import com.renneza.spywaredetector.R;
import com.renneza.spywaredetector.activity.Settings;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import myps.MyPsStandIn;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The account centre screens used as a user would, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MyPsScreensTest {
    /**
     * PASS mixes a capital, lower-case letters and digits; fieldChecks shows that secret123 and
     * NOLOWER123 are refused as badly formed.
     */
    private static final String MAIL = "ann@example.org", PASS = "Secret123";
    private Context context;

    @Before
    public void setUp() throws Exception {
        MyPsStandIn.start();
        context = RuntimeEnvironment.getApplication();
        // api is static; clearing it here and in tearDown keeps a client set by pointAt from
        // reaching the next test.
        MyPsHelper.api = null;
    }

    /** A test's own server, answered on the main thread as the app's client does. */
    private static void pointAt(String baseUrl) {
        // Callbacks are posted to a main-looper Handler, so answers run only when waitFor advances
        // that looper.
        MyPsHelper.api = new Retrofit.Builder().baseUrl(baseUrl).callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create()).build().create(MyPsApi.class);
    }

    @After
    public void tearDown() {
        MyPsStandIn.stop();
        MyPsHelper.api = null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms, advancing the main looper by the same step, and fails after 10
        // seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("no answer");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    private String str(int id) {
        return context.getString(id);
    }

    /**
     * Fills every field but neither ticks the terms box nor clicks register, so tests can vary
     * those steps.
     */
    private MYPSRegister fillRegister(String pass, String confirm) {
        MYPSRegister r = Robolectric.buildActivity(MYPSRegister.class).setup().get();
        type(r, R.id.firstName, "Ann");
        type(r, R.id.lastName, "Lee");
        type(r, R.id.mail, MAIL);
        type(r, R.id.pass, pass);
        type(r, R.id.passConfirm, confirm);
        return r;
    }

    /**
     * Success is recognised by the screen finishing; a refusal leaves it open, and waitFor then
     * fails after 10 seconds.
     */
    private void registered() throws InterruptedException {
        MYPSRegister r = fillRegister(PASS, PASS);
        r.findViewById(R.id.checkbox).performClick();
        r.findViewById(R.id.register).performClick();
        waitFor(r::isFinishing);
    }

    private static Dialog shownDialog() {
        // Asserts that the latest dialog is an AlertDialog and is showing before returning it.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AlertDialog && d.isShowing());
        return d;
    }

    @Test
    public void settingsRowOpensOverviewWhenLoggedIn() throws Exception {
        // (logged out it opens MYPSLogin: SettingsTest)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_token", "t1").commit();
        // A stored user_token alone is enough to count as logged in here, so no registration is
        // needed.
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.myPS).performClick();
        assertEquals(MYPSMain.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginOpensOverview_wrongPasswordShowsError() throws Exception {
        registered();
        // Logs out so the account exists but no session does, which lets the login screen be
        // tested.
        new MyPsHelper(context).store.logout();
        MYPSLogin login = Robolectric.buildActivity(MYPSLogin.class).setup().get();
        login.findViewById(R.id.register).performClick();
        // getNextStartedActivity removes the intent it returns, so each later check sees only the
        // intent from the click just before it.
        assertEquals(MYPSRegister.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.forgot).performClick();
        assertEquals(MYPSReset.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.passView).performClick();
        // The eye button clears the transformation method, which shows the password as plain text.
        assertNull(((EditText) login.findViewById(R.id.pass)).getTransformationMethod());

        type(login, R.id.email, MAIL);
        type(login, R.id.pass, "Wrong1234");
        login.findViewById(R.id.login).performClick();
        // A wrong password gives the myps_error_login toast and stores no session.
        waitFor(() -> str(R.string.myps_error_login).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MyPsHelper.isLoggedIn(context));

        type(login, R.id.pass, PASS);
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
        assertTrue(MyPsHelper.isLoggedIn(context));
        assertEquals(MYPSMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Details from the login reply are kept, so the first name registered earlier comes back.
        assertEquals("Ann", new MyPsHelper(context).store.getUserDetails().getName());
    }

    @Test
    public void registerNeedsTermsThenLogsIn() throws Exception {
        MYPSRegister r = fillRegister(PASS, PASS);
        r.findViewById(R.id.policy).performClick();
        assertEquals(MYPSPolicy.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
        // The policy link opens MYPSPolicy without ticking anything, and register stays disabled
        // until the terms box is ticked.
        assertFalse(r.findViewById(R.id.register).isEnabled());
        r.findViewById(R.id.checkbox).performClick();
        r.findViewById(R.id.register).performClick();
        waitFor(r::isFinishing);
        assertEquals(MYPSMain.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MyPsHelper.isLoggedIn(context));
        MYPSPolicy policy = Robolectric.buildActivity(MYPSPolicy.class).setup().get();
        // The policy page is expected from the en asset folder.
        assertEquals("file:///android_asset/en/myps_policy.html", shadowOf(policy.webView).getLastLoadedUrl());
    }

    @Test
    public void resetAndChangePassword() throws Exception {
        registered();
        MYPSReset reset = Robolectric.buildActivity(MYPSReset.class).setup().get();
        type(reset, R.id.email, MAIL);
        reset.findViewById(R.id.send).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(str(R.string.myps_pass_recovery_check), ((TextView) shownDialog().findViewById(android.R.id.message)).getText().toString());
        // Dismissing matters: the next waitFor needs a showing AlertDialog, so it can only pass on
        // the new dialog from the change screen.
        shownDialog().dismiss();

        MYPSChangePass change = Robolectric.buildActivity(MYPSChangePass.class).setup().get();
        // A wrong current password is refused with the myps_pass_reset_failed_message dialog.
        type(change, R.id.passCurrent, "Other1234");
        type(change, R.id.passNew, "Newpass123");
        type(change, R.id.passConfirm, "Newpass123");
        change.findViewById(R.id.change).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(str(R.string.myps_pass_reset_failed_message), ((TextView) shownDialog().findViewById(android.R.id.message)).getText().toString());

        // Only the current password is retyped; the new and confirmation fields still hold
        // Newpass123.
        type(change, R.id.passCurrent, PASS);
        change.findViewById(R.id.change).performClick();
        waitFor(change::isFinishing);
        assertEquals(str(R.string.myps_pass_changed), ShadowToast.getTextOfLatestToast());
        // Logging in again with Newpass123 proves the change reached the server; waitFor fails if
        // the login screen never finishes.
        new MyPsHelper(context).store.logout();
        MYPSLogin login = Robolectric.buildActivity(MYPSLogin.class).setup().get();
        type(login, R.id.email, MAIL);
        type(login, R.id.pass, "Newpass123");
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
    }

    @Test
    public void overviewShowsAccountAndLogsOut() throws Exception {
        registered();
        MYPSMain main = Robolectric.buildActivity(MYPSMain.class).setup().get();
        // mEmpty becomes visible once the empty licence list has loaded, and the checks below rely
        // on that.
        waitFor(() -> main.findViewById(R.id.mEmpty).getVisibility() == View.VISIBLE);
        assertEquals(String.format(str(R.string.myps_hello), "Ann"), main.helloText.getText().toString());
        assertEquals(str(R.string.myps_activate_this), main.activateText.getText().toString());
        assertEquals(View.GONE, main.licenseSummary.getVisibility());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        main.findViewById(R.id.changePass).performClick();
        assertEquals(MYPSChangePass.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.support).performClick();
        // Support opens a view intent, and the test checks its data string for the FAQ address.
        assertEquals("https://www.vendor.example/en/faq", shadowOf(main).getNextStartedActivity().getDataString());
        main.activateButton.performClick();
        assertEquals(MYPSActivate.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A duration of 0 counts as unlimited, so this activation stays valid until logout clears
        // it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_activation", "{\"activationId\":\"a1\",\"duration\":0}").commit();
        assertTrue(MyPsHelper.isActivationValid(context));
        shadowOf(main).clickMenuItem(R.id.action_logout);
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm button posted before the stored state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MyPsHelper.isLoggedIn(context));
        // Logout drops the session, the activation and the user details, then opens MYPSLogin and
        // closes the overview.
        assertFalse(MyPsHelper.isActivationValid(context));
        assertNull(new MyPsHelper(context).store.getUserDetails());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MYPSLogin.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void licencesGroupedByProduct_removalRefusedKeepsRow() throws Exception {
        registered();
        // The stand-in has no licences: this test's own server lists two of one product and
        // refuses everything else.
        String lic = "{\"productId\":\"p1\",\"product\":{\"title\":\"Shield\"},\"shortKey\":\"K%d\",\"keyValue\":3,\"duration\":0,"
                + "\"activations\":[{\"id\":\"a%d\",\"deviceName\":\"Phone %d\"}]}";
        // String.format fills K%d, a%d and Phone %d with the same number, giving licences K1 and
        // K2 of product p1 with activations a1 and a2.
        byte[] list = ("{\"success\":true,\"result\":{\"items\":[" + String.format(lic, 1, 1, 1) + "," + String.format(lic, 2, 2, 2) + "]}}").getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Only /api/licenses succeeds; every other path, the removal included, gets 404 with
            // success false.
            boolean licences = ex.getRequestURI().getPath().equals("/api/licenses");
            byte[] b = licences ? list : "{\"success\":false}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(licences ? 200 : 404, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        try {
            pointAt("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            MYPSMain main = Robolectric.buildActivity(MYPSMain.class).setup().get();
            RecyclerView groups = main.findViewById(R.id.recyclerview);
            waitFor(() -> groups.getAdapter() != null && groups.findViewHolderForAdapterPosition(0) != null);
            // Two licences of one product form a single group row.
            assertEquals(1, groups.getAdapter().getItemCount());
            groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clickable).performClick();
            // Clicking the group fills groupRecycler with two rows, and row 1 holds a nested list
            // of activations.
            waitFor(() -> main.groupRecycler.findViewHolderForAdapterPosition(1) != null);
            assertEquals(2, main.groupRecycler.getAdapter().getItemCount());
            RecyclerView activations = main.groupRecycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.recyclerview);
            waitFor(() -> activations.findViewHolderForAdapterPosition(0) != null);
            activations.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.activationDelete).performClick();
            ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> str(R.string.myps_error).equals(ShadowToast.getTextOfLatestToast()));
            // After the refused removal the myps_error toast shows and the activation row stays.
            assertEquals(1, activations.getAdapter().getItemCount());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void refusedActivationLeavesNoLicence() throws Exception {
        registered();
        MYPSActivate activate = Robolectric.buildActivity(MYPSActivate.class).setup().get();
        // MyPsStandIn lists no licences, so the empty view appears and a key has to be typed.
        waitFor(() -> activate.findViewById(R.id.mEmpty).getVisibility() == View.VISIBLE);
        activate.findViewById(R.id.otherLicense).performClick();
        assertEquals(View.VISIBLE, activate.findViewById(R.id.contentKey).getVisibility());
        activate.findViewById(R.id.activate).performClick();
        // An empty key is refused at once with a field error, checked with no wait and so before
        // any request.
        assertEquals(str(R.string.myps_missing_license), error(activate, R.id.shortKey).toString());
        type(activate, R.id.shortKey, "abcd-efgh");
        activate.findViewById(R.id.activate).performClick();
        // The refusal toast shows the key upper-cased, abcd-efgh becoming ABCD-EFGH.
        String refused = String.format(str(R.string.myps_license_not_found), "ABCD-EFGH");
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activate.isFinishing());
        assertFalse(new MyPsHelper(context).store.hasActivation());
        assertFalse(MyPsHelper.isActivationValid(context));

        // A "success" for an inactive licence is a refusal too.
        byte[] inactive = ("{\"success\":true,\"result\":{\"license\":{\"isActive\":false,\"productSKU\":\"" + context.getPackageName() + "\"}}}").getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every path with success true but isActive false for this app's package, which
        // the screen must still treat as a refusal.
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, inactive.length);
            ex.getResponseBody().write(inactive);
            ex.close();
        });
        server.start();
        try {
            pointAt("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            activate.findViewById(R.id.activate).performClick();
            waitFor(() -> str(R.string.myps_error).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(new MyPsHelper(context).store.hasActivation());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void fieldChecks() throws Exception {
        MYPSLogin login = Robolectric.buildActivity(MYPSLogin.class).setup().get();
        // These checks need no wait: an empty email is flagged first, then, once the email is set,
        // the empty password.
        login.findViewById(R.id.login).performClick();
        assertEquals(str(R.string.myps_error_email), error(login, R.id.email).toString());
        type(login, R.id.email, MAIL);
        login.findViewById(R.id.login).performClick();
        assertEquals(str(R.string.myps_error_pass), error(login, R.id.pass).toString());

        MYPSRegister empty = fillRegister(PASS, "");
        empty.findViewById(R.id.checkbox).performClick();
        // A last name of one space is refused; with the confirmation also empty, the test expects
        // the last-name error.
        type(empty, R.id.lastName, " ");
        empty.findViewById(R.id.register).performClick();
        assertEquals(str(R.string.myps_error_lastname), error(empty, R.id.lastName).toString());
        // Each case gives password, confirmation and expected error name: a mismatch gives
        // myps_error_pass_match, and a password without a capital gives myps_error_pass_syntax,
        // both on passConfirm.
        for (String[] c : new String[][]{{PASS, "Secret124", "myps_error_pass_match"}, {"secret123", "secret123", "myps_error_pass_syntax"}}) {
            MYPSRegister r = fillRegister(c[0], c[1]);
            r.findViewById(R.id.checkbox).performClick();
            r.findViewById(R.id.register).performClick();
            // getIdentifier turns the error's resource name from the case table into its id at run
            // time.
            assertEquals(str(context.getResources().getIdentifier(c[2], "string", context.getPackageName())), error(r, R.id.passConfirm).toString());
        }

        MYPSChangePass change = Robolectric.buildActivity(MYPSChangePass.class).setup().get();
        type(change, R.id.passCurrent, PASS);
        type(change, R.id.passNew, "NOLOWER123");
        type(change, R.id.passConfirm, "NOLOWER123");
        change.findViewById(R.id.change).performClick();
        assertEquals(str(R.string.myps_error_pass_syntax), error(change, R.id.passNew).toString());
        // No dialog means the badly formed new password never reached the server; no account was
        // made in this test, so nobody is logged in.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(MyPsHelper.isLoggedIn(context));
    }
}

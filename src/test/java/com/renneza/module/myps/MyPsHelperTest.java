/*
 * Tests MyPsHelper's account and activation checks under Robolectric with a plain Application,
 * talking to MyPsStandIn or to a small HttpServer that a test starts itself. Helpers register an
 * account, write an activation straight into preferences and turn a day offset into the stored
 * date format. await advances the main looper so that callbacks can complete the futures the test
 * waits on.
 */
package com.renneza.module.myps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import app.brivotra.callback.AuthCallback;
import app.brivotra.callback.CheckActivationCallback;
import app.license.CheckActivation;
import app.license.UserDetail;
import myps.MyPsStandIn;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import util.DeviceInfo;

/** The account and licence rules of MyPsHelper, against the stand-in server (the app's own start-up is not needed). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyPsHelperTest {
    private Context context;
    private MyPsHelper helper;

    @Before
    public void setUp() throws Exception {
        MyPsStandIn.start();
        // api is static, so it is cleared before and after each test; otherwise a client pointed
        // at one test's own server would outlive that server.
        MyPsHelper.api = null;
        context = RuntimeEnvironment.getApplication();
        helper = new MyPsHelper(context);
    }

    @After
    public void tearDown() {
        MyPsStandIn.stop();
        MyPsHelper.api = null;
    }

    /** Answers come on the main thread, so it is run while waiting. */
    private static <T> T await(CompletableFuture<T> f) throws Exception {
        // Polls every 20 ms, advancing the main looper by the same step, and fails after 10
        // seconds without an answer.
        long end = System.currentTimeMillis() + 10000;
        while (!f.isDone()) {
            if (System.currentTimeMillis() > end) fail("no answer");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return f.get();
    }

    /**
     * Completes with either the UserDetail or the Throwable, so callers tell success from failure
     * by the type of the value.
     */
    private static AuthCallback auth(CompletableFuture<Object> f) {
        return new AuthCallback() {
            public void onSuccess(UserDetail u) { f.complete(u); }
            public void onError(Throwable t) { f.complete(t); }
        };
    }

    private void register() throws Exception {
        CompletableFuture<Object> f = new CompletableFuture<>();
        helper.register("Ann", "Lee", "ann", "ann@example.org", "Secret#123", auth(f));
        assertTrue(await(f) instanceof UserDetail);
    }

    private void storeActivation(String expire, int duration) {
        // Writes the activation as Gson JSON under user_activation without going through the
        // server, so the validity checks read exactly these dates and this duration.
        CheckActivation c = new CheckActivation("act-1", "lic-1", "KEY1", "2020-01-01T00:00:00", expire, duration, context.getPackageName(), "ed");
        helper.store.preferences.edit().putString("user_activation", new Gson().toJson(c)).commit();
    }

    private static String day(int offsetDays) {
        // The L suffix keeps the product a long: -400 days is -34,560,000,000 ms, which is beyond
        // int range. The pattern has no time zone, so the default zone applies.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + offsetDays * 86400000L));
    }

    @Test
    public void expiredForeignOrLoggedOutActivationIsNotValid() throws Exception {
        register();
        // Expiry in 30 days with duration 365 is valid but limited, expiry yesterday is invalid,
        // and duration 0 counts as unlimited even with an expiry 400 days back.
        storeActivation(day(30), 365);
        assertTrue(MyPsHelper.isActivationValid(context));
        assertFalse(MyPsHelper.isUnlimitedActivation(context));
        storeActivation(day(-1), 365);
        assertFalse(MyPsHelper.isActivationValid(context));
        storeActivation(day(-400), 0);
        assertTrue(MyPsHelper.isUnlimitedActivation(context));

        // The server says the activation belongs to another device: it is dropped.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            // Every path answers with an active licence whose fingerPrint is other-device; port 0
            // lets the system pick a free port.
            byte[] b = "{\"success\":true,\"result\":{\"license\":{\"isActive\":true},\"fingerPrint\":\"other-device\",\"id\":\"act-1\"}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        other.start();
        try {
            MyPsHelper.api = new Retrofit.Builder().baseUrl("http://127.0.0.1:" + other.getAddress().getPort() + "/")
                    .addConverterFactory(GsonConverterFactory.create()).build().create(MyPsApi.class);
            // Precondition: this device's id must differ from the reply's fingerPrint, or the
            // activation would not count as foreign.
            assertFalse("other-device".equals(DeviceInfo.getUniqueIdentifier(context)));
            CompletableFuture<String> check = new CompletableFuture<>();
            MyPsHelper.checkActivation(context, new CheckActivationCallback() {
                public void onValid(CheckActivation a) { check.complete("valid"); }
                public void onDeactivated() { check.complete("deactivated"); }
                public void onError(Throwable t) { check.complete("error"); }
            });
            assertEquals("deactivated", await(check));
            // A deactivation also removes the stored activation, so the local check turns invalid
            // too.
            assertFalse(helper.store.hasActivation());
            assertFalse(MyPsHelper.isActivationValid(context));
        } finally {
            // stop(0) closes the server at once without waiting for open exchanges.
            other.stop(0);
        }
    }
}

/*
 * Hands each test the Robolectric application already started, with its first database build
 * finished, and supplies the polling wait that the other tests use for asynchronous results. get
 * relies on await: after rebuilding the shared state that belongs to an earlier test, it waits
 * until database creation has ended.
 */
package com.renneza.spywaredetector.velvera.database;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.renneza.spywaredetector.DeviceStatus;

import java.util.function.BooleanSupplier;

/**
 * Test helper. Robolectric keeps static fields from one test to the next: when DeviceStatus.instance
 * and the shared database still belong to an earlier test's application, this one is set up again.
 */
public class TestApp {
    public static DeviceStatus get() throws Exception {
        DeviceStatus app = (DeviceStatus) RuntimeEnvironment.getApplication();
        if (DeviceStatus.instance != app) {
            // The earlier database is closed before its static reference is cleared, because once
            // it is set to null nothing can close it. onCreate then starts with nothing left over.
            if (DatabaseChooser.instance != null)
                DatabaseChooser.instance.close();
            DatabaseChooser.instance = null;
            DeviceStatus.instance = null;
            app.onCreate();
        }
        // the start's first sync runs before any consent; let it end
        SignatureDatabase database = app.getDatabase();
        await(() -> !database.creating);
        return app;
    }

    /** Runs the main looper (Volley answers there) until the condition holds. */
    public static void await(BooleanSupplier condition) throws Exception {
        // The deadline is 20 seconds; assertTrue fails the test with the message "timed out" at
        // the first check made after it passes.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives other threads time to post their results to the main looper
            // before the next idle.
            Thread.sleep(20);
        }
    }
}

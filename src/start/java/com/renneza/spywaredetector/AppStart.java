/*
 * Runs the app headless under Robolectric with native graphics. It starts SignatureServer and
 * MyPsStandIn first, so both are running when the activity is created. It then launches
 * ActivityFirstlaunch through a launcher intent, prints the visible texts depth first and draws
 * the whole window into a PNG.
 */
package com.renneza.spywaredetector;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renneza.spywaredetector.activity.ActivityFirstlaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import myps.MyPsStandIn;
import standin.SignatureServer;

/**
 * The app's start, not a test: starts the stand-in servers from stubs/, then opens
 * ActivityFirstlaunch as the phone's launcher does, after the Application (DeviceStatus) is
 * created. Prints the texts the screen shows and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        SignatureServer.main(new String[0]);
        MyPsStandIn.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityFirstlaunch activity = Robolectric.buildActivity(ActivityFirstlaunch.class, launch).setup().get();
        // Runs the work posted to the main looper during start-up, so the printed texts and the
        // screenshot show the settled screen.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        print(root);
        // Measures and lays out at exactly 1080 by 1920 so the view tree fills the bitmap of the
        // same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist; otherwise FileOutputStream throws and the run
        // fails.
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== screenshot: " + out.getAbsolutePath());
    }

    /**
     * A view that is invisible or gone is skipped together with all its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // CompoundButton is tested before TextView because it is one; in the other order, check
        // boxes would print without their [x] or [ ] mark.
        if (view instanceof CompoundButton) {
            System.out.println((((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

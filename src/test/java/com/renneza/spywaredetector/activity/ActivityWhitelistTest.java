/*
 * Robolectric tests for the whitelist screen. Each test seeds a package list, opens the screen the
 * way a user does through the Settings row, lays out the list by hand and inspects the row views.
 * openWith writes the packages both to the saved preference list and to the in-memory set in
 * DeviceStatus.instance, so the screen and the assertions can read either store. One test installs
 * a labelled package with an icon and checks that its cross empties the list, both stores and the
 * empty view. The other test covers a package that is not installed at all.
 */
package com.renneza.spywaredetector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renneza.spywaredetector.DeviceStatus;
import com.renneza.spywaredetector.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import com.renneza.spywaredetector.velvera.database.TestApp;

import common.PreferencesStore;

@RunWith(RobolectricTestRunner.class)
public class ActivityWhitelistTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * TestApp.get() is called before DeviceStatus.instance is touched, as in the other tests. The
     * screen is then built from the intent the Settings row actually started, so the test also
     * covers that intent.
     */
    private ActivityWhitelist openWith(String... packages) throws Exception {
        TestApp.get();
        // Both stores are seeded: the saved list under whitelisted_apps and the in-memory
        // whitelist set. The removal test later asserts each of them separately.
        new PreferencesStore(app).putStringList("whitelisted_apps", Arrays.asList(packages));
        DeviceStatus.instance.whitelist.addAll(Arrays.asList(packages));
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        return Robolectric.buildActivity(ActivityWhitelist.class, SettingsTest.click(settings, R.id.mWhitelist)).setup().get();
    }

    /**
     * Returns the item view bound at the adapter position, so the test reads the row exactly as it
     * is displayed.
     */
    private static View row(ActivityWhitelist screen, int position) {
        RecyclerView list = screen.findViewById(R.id.mApps);
        // Measures and lays out the list explicitly, in a fixed 1080 by 1920 box, so view holders
        // are bound before findViewHolderForAdapterPosition looks one up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void listsAppsByLabelAndCrossRemovesThem() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.chat";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Chat";
        // The shadow package manager holds the package with a non-localized label and a green
        // ColorDrawable icon, so the row's label and icon can be checked against known values.
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(info.packageName, new ColorDrawable(Color.GREEN));

        ActivityWhitelist screen = openWith("com.example.chat");
        View row = row(screen, 0);
        assertEquals("Chat", text(row, R.id.appLabel).getText().toString());
        assertEquals("com.example.chat", text(row, R.id.appPackage).getText().toString());
        assertTrue(((ImageView) row.findViewById(R.id.mIcon)).getDrawable() instanceof ColorDrawable);
        assertEquals(View.GONE, screen.findViewById(R.id.mEmpty).getVisibility());

        // The row's cross is expected to remove the package from the adapter, from
        // DeviceStatus.instance.whitelist and from the saved list, and then to show the empty
        // view.
        row.findViewById(R.id.cross).performClick();
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.mApps)).getAdapter().getItemCount());
        assertFalse(DeviceStatus.instance.whitelist.contains("com.example.chat"));
        assertFalse(new PreferencesStore(app).getStringList("whitelisted_apps").contains("com.example.chat"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mEmpty).getVisibility());
    }

    @Test
    public void appNoLongerInstalledShowsItsPackageName() throws Exception {
        // Nothing is installed under this name, so the row falls back to the package name as its
        // label and hides the separate package line.
        View row = row(openWith("com.example.gone"), 0);
        assertEquals("com.example.gone", text(row, R.id.appLabel).getText().toString());
        assertEquals(View.GONE, text(row, R.id.appPackage).getVisibility());
    }
}

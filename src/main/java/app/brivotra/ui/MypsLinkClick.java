package app.brivotra.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.renneza.module.myps.activity.LicensePagerAdapter;
import com.renneza.module.myps.activity.MYPSChangePass;
import com.renneza.spywaredetector.R;

import util.DialogUtil;

/**
 * Mode 0 opens the change-password screen, mode 1 the profile page, and any other mode the FAQ
 * page.
 */
public final class MypsLinkClick implements View.OnClickListener {
    public final LicensePagerAdapter.SettingsFragment activity;
    public final int mode;

    public MypsLinkClick(LicensePagerAdapter.SettingsFragment settingsFragment, int i) {
        this.mode = i;
        this.activity = settingsFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                Intent intent = new Intent(this.activity.i(), MYPSChangePass.class);
                this.activity.i0(intent);
                // overridePendingTransition must follow the start call to apply to it.
                this.activity.f().overridePendingTransition(R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
                return;
            case 1:
                LicensePagerAdapter.SettingsFragment settingsFragment = this.activity;
                // Setting the top byte to 0xff makes the color fully opaque. For example,
                // 0x80336699 becomes 0xff336699.
                Integer toolbarColor = b0.a_2.b(settingsFragment.i(), R.color.colorPrimary) | 0xff000000;
                Integer navigationBarColor = b0.a_2.b(settingsFragment.i(), R.color.colorPrimary) | 0xff000000;
                o.b_2.a_2 builder = new o.b_2.a_2();
                builder.f(true);
                // Toolbar and navigation bar colors for color scheme 2
                if (builder.d == null) {
                    builder.d = new SparseArray<>();
                }
                SparseArray<Bundle> colorSchemes = builder.d;
                Bundle colorScheme = new Bundle();
                if (toolbarColor != null) {
                    // The bundle keys are the Custom Tabs extras for toolbar and navigation bar
                    // color.
                    colorScheme.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
                }
                if (navigationBarColor != null) {
                    colorScheme.putInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_COLOR", navigationBarColor);
                }
                // The scheme is stored under key 2, the same value passed to builder.b just after;
                // change both together.
                colorSchemes.put(2, colorScheme);
                builder.b(2);
                builder.g(settingsFragment.i(), R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
                builder.d(settingsFragment.i(), R.anim.activity_transition_close_in, R.anim.activity_transition_close_out);
                builder.e(0);
                // If the first launch throws ActivityNotFoundException, a plain ACTION_VIEW intent
                // for the same URL is tried. If that also fails, an error notice is shown instead
                // of crashing.
                try {
                    builder.a().a(settingsFragment.i(), Uri.parse("https://my.vendor.example/app/settings/my-profile"));
                    return;
                } catch (ActivityNotFoundException e) {
                    try {
                        settingsFragment.i0(new Intent("android.intent.action.VIEW", Uri.parse("https://my.vendor.example/app/settings/my-profile")));
                        return;
                    } catch (ActivityNotFoundException e2) {
                        DialogUtil.Notice.show(settingsFragment.i(), settingsFragment.A(R.string.myps_error));
                        return;
                    }
                }
            // This is the same setup as case 1 with the FAQ URL, so keep colors, animations and
            // the fallback chain in step across both branches.
            default:
                LicensePagerAdapter.SettingsFragment settingsFragment2 = this.activity;
                Integer toolbarColor2 = b0.a_2.b(settingsFragment2.i(), R.color.colorPrimary) | 0xff000000;
                Integer navigationBarColor2 = 0xff000000 | b0.a_2.b(settingsFragment2.i(), R.color.colorPrimary);
                o.b_2.a_2 builder2 = new o.b_2.a_2();
                builder2.f(true);
                if (builder2.d == null) {
                    builder2.d = new SparseArray<>();
                }
                SparseArray<Bundle> colorSchemes2 = builder2.d;
                Bundle colorScheme2 = new Bundle();
                if (toolbarColor2 != null) {
                    colorScheme2.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor2);
                }
                if (navigationBarColor2 != null) {
                    colorScheme2.putInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_COLOR", navigationBarColor2);
                }
                colorSchemes2.put(2, colorScheme2);
                builder2.b(2);
                builder2.g(settingsFragment2.i(), R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
                builder2.d(settingsFragment2.i(), R.anim.activity_transition_close_in, R.anim.activity_transition_close_out);
                builder2.e(0);
                try {
                    builder2.a().a(settingsFragment2.i(), Uri.parse("https://www.vendor.example/en/faq"));
                    return;
                } catch (ActivityNotFoundException e3) {
                    try {
                        settingsFragment2.i0(new Intent("android.intent.action.VIEW", Uri.parse("https://www.vendor.example/en/faq")));
                        return;
                    } catch (ActivityNotFoundException e4) {
                        DialogUtil.Notice.show(settingsFragment2.i(), settingsFragment2.A(R.string.myps_error));
                        return;
                    }
                }
        }
    }
}

package app.brivotra.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.renneza.module.myps.activity.LicensePagerAdapter;
import com.renneza.module.myps.activity.MYPSChangePass;
import com.renneza.spywaredetector.R;

import app.scan.service.ActivityUtils.DialogUtil;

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
                Intent intent = new Intent(this.activity.getContext(), MYPSChangePass.class);
                this.activity.startActivity(intent);
                // overridePendingTransition must follow the start call to apply to it.
                this.activity.getActivity().overridePendingTransition(R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
                return;
            case 1:
                LicensePagerAdapter.SettingsFragment settingsFragment = this.activity;
                // Setting the top byte to 0xff makes the color fully opaque. For example,
                // 0x80336699 becomes 0xff336699.
                Integer toolbarColor = ContextCompat.getColor(settingsFragment.getContext(), R.color.colorPrimary) | 0xff000000;
                Integer navigationBarColor = ContextCompat.getColor(settingsFragment.getContext(), R.color.colorPrimary) | 0xff000000;
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setShowTitle(true);
                // Toolbar and navigation bar colors for color scheme 2
                CustomTabColorSchemeParams.Builder colorScheme = new CustomTabColorSchemeParams.Builder();
                if (toolbarColor != null) {
                    colorScheme.setToolbarColor(toolbarColor);
                }
                if (navigationBarColor != null) {
                    colorScheme.setNavigationBarColor(navigationBarColor);
                }
                // The scheme is stored under key 2, the same value passed to setColorScheme just
                // after; change both together.
                builder.setColorSchemeParams(2, colorScheme.build());
                builder.setColorScheme(2);
                builder.setStartAnimations(settingsFragment.getContext(), R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
                builder.setExitAnimations(settingsFragment.getContext(), R.anim.activity_transition_close_in, R.anim.activity_transition_close_out);
                builder.setShareState(0);
                // If the first launch throws ActivityNotFoundException, a plain ACTION_VIEW intent
                // for the same URL is tried. If that also fails, an error notice is shown instead
                // of crashing.
                try {
                    builder.build().launchUrl(settingsFragment.getContext(), Uri.parse("https://my.vendor.example/app/settings/my-profile"));
                    return;
                } catch (ActivityNotFoundException e) {
                    try {
                        settingsFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://my.vendor.example/app/settings/my-profile")));
                        return;
                    } catch (ActivityNotFoundException e2) {
                        DialogUtil.Notice.show(settingsFragment.getContext(), settingsFragment.getString(R.string.myps_error));
                        return;
                    }
                }
            // This is the same setup as case 1 with the FAQ URL, so keep colors, animations and
            // the fallback chain in step across both branches.
            default:
                LicensePagerAdapter.SettingsFragment settingsFragment2 = this.activity;
                Integer toolbarColor2 = ContextCompat.getColor(settingsFragment2.getContext(), R.color.colorPrimary) | 0xff000000;
                Integer navigationBarColor2 = 0xff000000 | ContextCompat.getColor(settingsFragment2.getContext(), R.color.colorPrimary);
                CustomTabsIntent.Builder builder2 = new CustomTabsIntent.Builder();
                builder2.setShowTitle(true);
                CustomTabColorSchemeParams.Builder colorScheme2 = new CustomTabColorSchemeParams.Builder();
                if (toolbarColor2 != null) {
                    colorScheme2.setToolbarColor(toolbarColor2);
                }
                if (navigationBarColor2 != null) {
                    colorScheme2.setNavigationBarColor(navigationBarColor2);
                }
                builder2.setColorSchemeParams(2, colorScheme2.build());
                builder2.setColorScheme(2);
                builder2.setStartAnimations(settingsFragment2.getContext(), R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
                builder2.setExitAnimations(settingsFragment2.getContext(), R.anim.activity_transition_close_in, R.anim.activity_transition_close_out);
                builder2.setShareState(0);
                try {
                    builder2.build().launchUrl(settingsFragment2.getContext(), Uri.parse("https://www.vendor.example/en/faq"));
                    return;
                } catch (ActivityNotFoundException e3) {
                    try {
                        settingsFragment2.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.vendor.example/en/faq")));
                        return;
                    } catch (ActivityNotFoundException e4) {
                        DialogUtil.Notice.show(settingsFragment2.getContext(), settingsFragment2.getString(R.string.myps_error));
                        return;
                    }
                }
        }
    }
}

/*
 * Click listener for the settings page of the license pager. With mode 0 it opens the
 * MYPSChangePass screen. With mode 1 or any other value it opens one of two fixed web pages in a
 * Custom Tab. The tab has the primary colour on its toolbar and navigation bar, the dark colour
 * scheme and the app's open and close animations. If no Custom Tab can start, it falls back to a
 * plain ACTION_VIEW intent, and if that also fails it shows an error notice.
 */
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

public final class MypsLinkClick implements View.OnClickListener {
    /**
     * Supplies the context, the host activity and startActivity for every mode.
     */
    public final LicensePagerAdapter.SettingsFragment fragment;
    /**
     * 0 opens the password screen, 1 opens the first web page, and any other value opens the
     * second.
     */
    public final int mode;

    public MypsLinkClick(LicensePagerAdapter.SettingsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                Intent intent = new Intent(this.fragment.getContext(), MYPSChangePass.class);
                this.fragment.startActivity(intent);
                // The open animation must be set right after startActivity so that it applies to
                // this launch.
                this.fragment.getActivity().overridePendingTransition(R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
                return;
            case 1:
                LicensePagerAdapter.SettingsFragment settingsFragment = this.fragment;
                // OR with 0xff000000 sets the alpha byte to fully opaque, for example 0x00336699
                // becomes 0xff336699.
                Integer toolbarColor = ContextCompat.getColor(settingsFragment.getContext(), R.color.colorPrimary) | 0xff000000;
                Integer navigationBarColor = ContextCompat.getColor(settingsFragment.getContext(), R.color.colorPrimary) | 0xff000000;
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setShowTitle(true);
                // Toolbar and navigation bar colors for the dark color scheme
                CustomTabColorSchemeParams.Builder colorScheme = new CustomTabColorSchemeParams.Builder();
                if (toolbarColor != null) {
                    colorScheme.setToolbarColor(toolbarColor);
                }
                if (navigationBarColor != null) {
                    colorScheme.setNavigationBarColor(navigationBarColor);
                }
                // The colours are registered for the dark scheme only, and the next line forces
                // that scheme, so they are the ones shown.
                builder.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK, colorScheme.build());
                builder.setColorScheme(CustomTabsIntent.COLOR_SCHEME_DARK);
                builder.setStartAnimations(settingsFragment.getContext(), R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
                builder.setExitAnimations(settingsFragment.getContext(), R.anim.activity_transition_close_in, R.anim.activity_transition_close_out);
                builder.setShareState(CustomTabsIntent.SHARE_STATE_DEFAULT);
                try {
                    // launchUrl throws ActivityNotFoundException when no app can handle the tab,
                    // which leads to the fallback below.
                    builder.build().launchUrl(settingsFragment.getContext(), Uri.parse("https://my.vendor.example/app/settings/my-profile"));
                    return;
                } catch (ActivityNotFoundException customTabMissing) {
                    try {
                        // Second attempt, as an ordinary view intent to any app that can open the
                        // address.
                        settingsFragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://my.vendor.example/app/settings/my-profile")));
                        return;
                    } catch (ActivityNotFoundException browserMissing) {
                        // Reached only when neither launch found an activity.
                        DialogUtil.Notice.show(settingsFragment.getContext(), settingsFragment.getString(R.string.myps_error));
                        return;
                    }
                }
            // Every path in case 1 returns, so control never falls through into this branch.
            default:
                LicensePagerAdapter.SettingsFragment faqFragment = this.fragment;
                Integer faqToolbarColor = ContextCompat.getColor(faqFragment.getContext(), R.color.colorPrimary) | 0xff000000;
                // Same opaque primary colour as the toolbar; only the operand order differs.
                Integer faqNavigationBarColor = 0xff000000 | ContextCompat.getColor(faqFragment.getContext(), R.color.colorPrimary);
                CustomTabsIntent.Builder faqBuilder = new CustomTabsIntent.Builder();
                faqBuilder.setShowTitle(true);
                CustomTabColorSchemeParams.Builder faqColorScheme = new CustomTabColorSchemeParams.Builder();
                if (faqToolbarColor != null) {
                    faqColorScheme.setToolbarColor(faqToolbarColor);
                }
                if (faqNavigationBarColor != null) {
                    faqColorScheme.setNavigationBarColor(faqNavigationBarColor);
                }
                faqBuilder.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK, faqColorScheme.build());
                faqBuilder.setColorScheme(CustomTabsIntent.COLOR_SCHEME_DARK);
                faqBuilder.setStartAnimations(faqFragment.getContext(), R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
                faqBuilder.setExitAnimations(faqFragment.getContext(), R.anim.activity_transition_close_in, R.anim.activity_transition_close_out);
                faqBuilder.setShareState(CustomTabsIntent.SHARE_STATE_DEFAULT);
                try {
                    // Same fallback chain as case 1, applied to the second page.
                    faqBuilder.build().launchUrl(faqFragment.getContext(), Uri.parse("https://www.vendor.example/en/faq"));
                    return;
                } catch (ActivityNotFoundException customTabMissing) {
                    try {
                        faqFragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/en/faq")));
                        return;
                    } catch (ActivityNotFoundException browserMissing) {
                        DialogUtil.Notice.show(faqFragment.getContext(), faqFragment.getString(R.string.myps_error));
                        return;
                    }
                }
        }
    }
}

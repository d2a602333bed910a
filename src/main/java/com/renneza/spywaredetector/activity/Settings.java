/*
 * Settings screen for the scanner app that reads and writes the default shared preferences and
 * wires each settings row to a handler. Static helpers give any caller with a Context the stored
 * consent, activation and real-time flags, and isActivated may also clear an expired date and
 * reconnect billing. onCreate binds views and listeners once. onResume refreshes the plan label,
 * the sign-in icon and the signature progress state each time the screen returns. The resumed
 * flag, set at the end of onResume, gates statistic logging from the two switches, and onDestroy
 * cancels pending signature requests.
 */
package com.renneza.spywaredetector.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import app.brivotra.ui.NavigationClick;
import app.velvera.signatures.SignatureUpdater;
import app.scan.service.ActivityUtils.Helpers;
import app.scan.service.ScanCallbacks;
import app.scan.service.ScanDialogBuilder;
import app.scan.service.StatisticsRecorder;

import com.renneza.module.myps.MyPsHelper;
import com.renneza.spywaredetector.DeviceStatus;
import com.renneza.spywaredetector.R;
import com.renneza.spywaredetector.SubscriptionActivity;
import com.renneza.spywaredetector.velvera.database.SignatureDatabase;
import com.renneza.spywaredetector.receiver.BootUpReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Extends SubscriptionActivity, from which it takes the subscribed and myPsActive flags,
 * preferencesStore, openActivity and the subscription checks used below.
 */
public class Settings extends SubscriptionActivity {

    /**
     * Kept as fields so the row click listeners can forward taps to the switches through
     * performClick.
     */
    public Switch realTimeSwitch;
    public Switch deviceBootSwitch;

    /**
     * Reads the "disclosure_accepted" flag, which is false until something stores true; the
     * signature button checks it before any download starts.
     */
    public static boolean isDisclosureAccepted(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("disclosure_accepted", false);
    }

    /**
     * Reads the "policy" flag, which defaults to false when it was never written.
     */
    public static boolean isPolicyAccepted(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("policy", false);
    }

    /**
     * Decides activation from two sources in order: a non-empty "user_activation" string defers
     * entirely to MyPsHelper, and otherwise the stored "expire_date" decides.
     */
    public static boolean isActivated(final Context context) {
        String activation = PreferenceManager.getDefaultSharedPreferences(context).getString("user_activation", "");
        if (activation != null && !activation.isEmpty())
            return MyPsHelper.isActivationValid(context);
        else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String expireDate = preferences.getString("expire_date", "");
            // No stored date means not activated, while the literal "0" means an activation
            // without an end date.
            if (expireDate.isEmpty())
                return false;
            else if (expireDate.equals("0"))
                return true;
            else {
                // The date is read as eight digits, year then month then day. It parses to
                // midnight at the start of that day in the default time zone, so the stated day
                // already counts as expired once that midnight has passed.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                try {
                    // Comparison is in epoch milliseconds; a date still in the future returns true
                    // without changing anything.
                    if (new Date().getTime() > sdf.parse(expireDate).getTime()) {
                        // Dropping the key makes later calls take the empty-date branch and return
                        // false at once, so the billing reconnect below runs only on the first
                        // call that sees the expiry.
                        preferences.edit().remove("expire_date").apply();
                        connectBilling(context, false, null);
                        return false;
                    }
                    return true;
                } catch (ParseException ignore) {
                    // A date that does not match the pattern is treated as not activated and stays
                    // stored, so each later call parses it and fails again.
                    return false;
                }
            }
        }
    }

    /**
     * Real-time protection is on only with an active subscription. The stored "real_time" flag
     * defaults to true, so a new subscriber starts with it enabled, and the flag alone cannot turn
     * it on without a subscription.
     */
    public static boolean isRealTimeEnabled(final Context context) {
        return hasActiveSubscription(context) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("real_time", true);
    }

    /**
     * Shows the signature database version, or a download message while an update runs; onCreate,
     * the update callback and onResume all set it.
     */
    public TextView signatureView;
    // Log entries for switch changes are only written once the screen has been resumed
    public boolean resumed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Helpers.ToolbarHelper.setTitle(this, getString(R.string.settings));

        findViewById(R.id.myPS).setOnClickListener(new NavigationClick(this));
        findViewById(R.id.inApp).setOnClickListener(v -> openActivity(true, new Intent(this, ActivityInApp.class)));

        findViewById(R.id.mWhitelist).setOnClickListener(v -> openActivity(true, new Intent(this, ActivityWhitelist.class)));

        findViewById(R.id.mLogs).setOnClickListener(v -> openActivity(true, new Intent(this, ActivityLogs.class)));

        // Per-app notification settings exist only from Android O, so the row is hidden on older
        // versions, where its click handler would do nothing.
        findViewById(R.id.mNotificationArea).setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? View.VISIBLE : View.GONE);
        // Tries three screens in turn: the app's notification settings, then the app details page,
        // then the general system settings, each reached when the one before throws
        // ActivityNotFoundException.
        findViewById(R.id.mNotifications).setOnClickListener(v -> {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
                    startActivity(intent);
                }
            } catch (ActivityNotFoundException noNotificationSettings) {
                // Fall back to the app details screen, then to the system settings
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                } catch (ActivityNotFoundException noAppDetails) {
                    startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                }
            }
        });

        View appUpdateArea = findViewById(R.id.appUpdateArea);
        Helpers.checkUpdate(this);
        appUpdateArea.setVisibility(View.GONE);

        TextView version = findViewById(R.id.mVersion);
        // The version and build number are literals here, matched by the footer text set at the
        // end of onCreate.
        version.setText(String.format(getString(R.string.app_version), "1.2.3 (1214)"));

        realTimeSwitch = findViewById(R.id.mSwitchRealTime);
        // The initial state is set before the listener is attached, so it neither writes the
        // preference nor logs a statistic.
        realTimeSwitch.setChecked(isRealTimeEnabled(this));
        findViewById(R.id.mProRealTime).setVisibility(subscribed ? View.GONE : View.VISIBLE);
        // For subscribers, tapping the row toggles the switch, which fires the change listener
        // below; for everyone else it opens the purchase screen.
        findViewById(R.id.mRealTime).setOnClickListener(view -> {
            if (subscribed)
                realTimeSwitch.performClick();
            else
                openActivity(true, new Intent(this, ActivityInApp.class));
        });
        realTimeSwitch.setVisibility(subscribed ? View.VISIBLE : View.GONE);
        realTimeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The write is also gated on the subscription, so nothing is stored for a
            // non-subscriber even though the switch is hidden for them.
            if (subscribed) {
                preferencesStore.preferences.edit().putBoolean("real_time", isChecked).apply();
                // Changes that arrive before the first onResume, such as a restored switch state,
                // are saved without a log entry.
                if (resumed)
                    StatisticsRecorder.recordStatistic(this, getString(isChecked ? R.string.logfile_realtime_enabled : R.string.logfile_realtime_disabled));
            }
        });

        deviceBootSwitch = findViewById(R.id.mSwitchDeviceBoot);
        // Reads "device_boot" with a default of true before the listener exists, so opening the
        // screen changes neither the preference nor the receiver.
        deviceBootSwitch.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("device_boot", true));
        ComponentName component = new ComponentName(this, BootUpReceiver.class);
        findViewById(R.id.mDeviceBoot).setOnClickListener(view -> deviceBootSwitch.performClick());
        deviceBootSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            preferencesStore.preferences.edit().putBoolean("device_boot", isChecked).apply();
            // Enables or disables BootUpReceiver in the package manager, so the toggle acts on the
            // component as well as on the preference; DONT_KILL_APP keeps the app's process
            // running while the state changes.
            getPackageManager().setComponentEnabledSetting(
                    component,
                    isChecked ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            if (resumed)
                StatisticsRecorder.recordStatistic(this, getString(isChecked ? R.string.logfile_boot_enabled : R.string.logfile_boot_disabled));
        });

        signatureView = findViewById(R.id.mSignature);
        signatureView.setText(String.format(getString(R.string.database_version), SignatureDatabase.getSignatureVersion(this)));
        // Without an accepted disclosure, the button opens the terms screen instead of checking
        // for signatures.
        findViewById(R.id.mButtonSignature).setOnClickListener(view -> {
            if (Settings.isDisclosureAccepted(this)) {
                // The button stays disabled and the progress visible until one of the two
                // callbacks runs, which stops a second manual check from starting while one is
                // pending.
                findViewById(R.id.mButtonSignature).setEnabled(false);
                StatisticsRecorder.recordStatistic(this, getString(R.string.logfile_check_manually));
                Toast.makeText(this, getString(R.string.checking_signatures) + "...", Toast.LENGTH_SHORT).show();
                findViewById(R.id.progress).setVisibility(View.VISIBLE);
                // Both callbacks restore the button and hide the progress. onFinished reports that
                // the check could not complete, while onResult reports either the new version or
                // that no update was available.
                SignatureUpdater.checkSignatures(this, true, new ScanCallbacks.ScanListener() {
                    @Override
                    public void onFinished() {
                        findViewById(R.id.mButtonSignature).setEnabled(true);
                        findViewById(R.id.progress).setVisibility(View.INVISIBLE);
                        Toast.makeText(Settings.this, getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResult(String version, boolean updated, boolean scanned) {
                        findViewById(R.id.mButtonSignature).setEnabled(true);
                        findViewById(R.id.progress).setVisibility(View.INVISIBLE);
                        Toast.makeText(
                                Settings.this,
                                updated ? String.format(getString(R.string.successfull_update), version) : getString(R.string.no_dd_live_signature_update),
                                Toast.LENGTH_SHORT
                        ).show();
                        // Shows the version returned by the check whether or not an update was
                        // applied.
                        signatureView.setText(String.format(getString(R.string.database_version), version));
                    }
                });
            } else
                startActivity(new Intent(this, ActivityTerms.class));
        });

        findViewById(R.id.manageSub).setOnClickListener(view -> openActivity(true, new Intent(this, ActivityInApp.class).putExtra("manageMode", true)));

        findViewById(R.id.mFeedback).setOnClickListener(view -> {
            // OR-ing with 0xff shifted into the top byte forces full opacity; for example, a
            // resource color of 0x00336699 becomes 0xFF336699 before it tints the tab's toolbar
            // and navigation bar.
            int colorPrimary = (0xff << 24) | ContextCompat.getColor(this, R.color.colorPrimary);
            int colorPrimaryDark = (0xff << 24) | ContextCompat.getColor(this, R.color.colorPrimaryDark);

            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setShowTitle(true);
            // The colors are registered for the dark scheme only, and the next call forces that
            // scheme so they apply regardless of the system theme.
            builder.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK, new CustomTabColorSchemeParams.Builder().setToolbarColor(colorPrimary).setNavigationBarColor(colorPrimaryDark).build());
            builder.setColorScheme(CustomTabsIntent.COLOR_SCHEME_DARK);
            builder.setStartAnimations(this, R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
            builder.setExitAnimations(this, R.anim.activity_transition_close_in, R.anim.activity_transition_close_out);
            builder.setShareState(CustomTabsIntent.SHARE_STATE_DEFAULT);

            // Opens the FAQ page in a Custom Tab and falls back to any app that handles a plain
            // view intent for the same address. If neither exists, it shows a toast.
            try {
                builder.build().launchUrl(this, Uri.parse(String.format("https://www.vendor.example/%s/faq", getFaqLanguage())));
            } catch (ActivityNotFoundException noCustomTabs) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://www.vendor.example/%s/faq", getFaqLanguage()))));
                } catch (ActivityNotFoundException noBrowser) {
                    Toast.makeText(this, getString(R.string.no_browser), Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.mFacebook).setOnClickListener(v -> {
            // Asks for confirmation, naming the target profile, before leaving the app; cancelling
            // does nothing, and confirming opens the profile with a view intent.
            ScanDialogBuilder dialog = new ScanDialogBuilder(this);
            dialog.showTitle(getString(R.string.settings_support_openFacebook));
            dialog.showMessage(String.format(getString(R.string.settings_support_redirect), "facebook.com/examplevendor"));
            dialog.addNegativeButtonRes(android.R.string.cancel, null);
            dialog.addPositiveButtonRes(android.R.string.yes, (dialogInterface, which) -> {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplevendor")));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, getString(R.string.no_browser), Toast.LENGTH_SHORT).show();
                }
            });
            dialog.show();
        });

        // Same confirmation flow as the row above, for the second social profile.
        findViewById(R.id.mTwitter).setOnClickListener(v -> {
            ScanDialogBuilder dialog = new ScanDialogBuilder(this);
            dialog.showTitle(getString(R.string.settings_support_openTwitter));
            dialog.showMessage(String.format(getString(R.string.settings_support_redirect), "twitter.com/examplevendor"));
            dialog.addNegativeButtonRes(android.R.string.cancel, null);
            dialog.addPositiveButtonRes(android.R.string.yes, (dialogInterface, which) -> {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.twitter.com/examplevendor")));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, getString(R.string.no_browser), Toast.LENGTH_SHORT).show();
                }
            });
            dialog.show();
        });

        findViewById(R.id.mShare).setOnClickListener(view -> {
            // The store link is built from the running package name, so it follows any change to
            // the application id.
            final String storeLink = "https://play.google.com/store/apps/details?id=" + getPackageName();

            StringBuilder shareBody = new StringBuilder();
            shareBody.append(getString(R.string.settings_support_share_body));
            shareBody.append("\n\n");
            shareBody.append(storeLink);

            // A plain-text send intent holds the share text, a blank line and the store link, and
            // is offered through a chooser so the user picks the target app.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, shareBody.toString());

            startActivity(Intent.createChooser(share, getString(R.string.settings_support_share_via)));
        });

        // The "view" extra selects which document the terms screen shows: 0 for this policy row
        // and 1 for the disclosure row below.
        findViewById(R.id.mPolicy).setOnClickListener(v -> openActivity(true, new Intent(this, ActivityTerms.class).putExtra("view", 0)));

        findViewById(R.id.mDisclosure).setOnClickListener(v -> openActivity(true, new Intent(this, ActivityTerms.class).putExtra("view", 1)));

        TextView versionValue = findViewById(R.id.version);
        versionValue.setText(String.format("v%s (%s)", "1.2.3", 1214));
        TextView build = findViewById(R.id.build);
        build.setText("Google Play version");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Cancels queued requests tagged "tag_entries"; any exception from getting or using
            // the queue is swallowed so it cannot escape onDestroy.
            SignatureUpdater.getRequestQueue(this).cancelAll("tag_entries");
        } catch (Exception ignored) {
        }
    }

    /**
     * Only English and German FAQ pages are requested; any other device language, for example
     * "fr", falls back to "en".
     */
    private String getFaqLanguage() {
        String language = Locale.getDefault().getLanguage();
        return Arrays.asList("en", "de").contains(language) ? language : "en";
    }

    @Override
    public void onResume() {
        super.onResume();

        ImageView icon = findViewById(R.id.arrowMyPS);
        // The icon follows MyPsHelper's login state each time the screen returns, so a login done
        // on another screen shows up here.
        icon.setImageResource(MyPsHelper.isLoggedIn(this) ? R.drawable.vector_link : R.drawable.vector_unlink);

        // For subscribers, the plan label reads LIFETIME or PRO and the purchase area is hidden,
        // while the manage area shows unless myPsActive is set. Free users see the purchase area
        // and no manage area.
        if (subscribed) {
            boolean lifetime = hasLifetimeAccess(this);
            ((TextView) findViewById(R.id.current_version)).setText(lifetime ? "LIFETIME" : "PRO");
            findViewById(R.id.inAppArea).setVisibility(View.GONE);
            findViewById(R.id.manageSubArea).setVisibility(myPsActive ? View.GONE : View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.current_version)).setText("FREE");
            findViewById(R.id.inAppArea).setVisibility(View.VISIBLE);
            findViewById(R.id.manageSubArea).setVisibility(View.GONE);
        }

        try {
            // Reflects an update that may be running outside this screen: while it runs, the
            // button stays disabled and a download message replaces the version.
            boolean updateRunning = DeviceStatus.instance.updating;
            findViewById(R.id.progress).setVisibility(updateRunning ? View.VISIBLE : View.INVISIBLE);
            findViewById(R.id.mButtonSignature).setEnabled(!updateRunning);
            if (updateRunning)
                signatureView.setText(String.format("%s...", getString(R.string.download_signature)));
            else
                signatureView.setText(String.format(getString(R.string.database_version), SignatureDatabase.getSignatureVersion(this)));
        } catch (Exception ignored) {
            // Any exception while reading the update state falls back to showing the stored
            // signature version.
            signatureView.setText(String.format(getString(R.string.database_version), SignatureDatabase.getSignatureVersion(this)));
        }

        // Set last, after the refresh above, and never cleared, so every switch change from here
        // on is logged.
        resumed = true;
    }
}

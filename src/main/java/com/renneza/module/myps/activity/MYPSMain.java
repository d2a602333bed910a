/*
 * Account center home screen. onCreate builds the header, a two-page pager of licenses and
 * settings fragments that use this activity as host, and a sliding panel with a group list that
 * only code can open. Each onResume runs refresh, which greets the user from stored details and
 * starts a reload of them. It then shows the current license from the store, or failing that from
 * default shared preferences, and reloads the licenses page. The activate button launches through
 * an activity-result launcher whose callback reloads the screen on result.
 */
package com.renneza.module.myps.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.renneza.module.myps.MyPsHelper;
import com.renneza.module.myps.activity.LicensePagerAdapter.BaseFragment;
import com.renneza.module.myps.activity.LicensePagerAdapter.LicenseClickListener;
import com.renneza.module.myps.activity.LicensePagerAdapter.LicensesFragment;
import com.renneza.module.myps.activity.LicensePagerAdapter.SettingsFragment;
import com.renneza.module.myps.utils.CustomViewPager;
import com.renneza.spywaredetector.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.brivotra.dialog.ConfirmDialog;
import app.scan.service.ActivityUtils.Utility;
import app.license.CheckActivation;
import app.brivotra.ui.MultiActionClick;
import app.brivotra.ui.ReloadOnResultCallback;
import app.brivotra.ui.BaseActivity;
import app.brivotra.ui.HelloCallback;
import app.brivotra.ui.MainDialogListener;
import app.brivotra.ui.MainClickListener;
import app.brivotra.ui.MainPanelListener;
import app.brivotra.ui.PanelStateListener;

public class MYPSMain extends BaseActivity implements LicenseClickListener {

    /**
     * Helper whose store supplies the user details and the current activation read in refresh.
     */
    public MyPsHelper manager;

    public TextView helloText;
    public TextView licenseText;
    public TextView expirationText;
    public LinearLayout unlinkButton;
    public LinearLayout activateButton;
    public TextView activateText;
    public LinearLayout licenseSummary;

    /**
     * Held as a field so refresh can reload it; refresh null-checks it before use.
     */
    public LicensesFragment licensesFragment;

    public SlidingUpPanelLayout slidingLayout;
    public RecyclerView groupRecycler;
    public TextView sliderTitle;
    public RelativeLayout panelContent;

    @Override
    public void onBackPressed() {
        if (slidingLayout != null && slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            collapseSlider();
        } else super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myps_activity_main);
        Utility.ToolbarUtility.setup(this, "ACCOUNT.CENTER");

        manager = new MyPsHelper(this);

        helloText = findViewById(R.id.hello);

        licenseText = findViewById(R.id.license);
        expirationText = findViewById(R.id.expiration);

        unlinkButton = findViewById(R.id.unlink);
        activateButton = findViewById(R.id.activate);
        activateText = findViewById(R.id.activateText);
        licenseSummary = findViewById(R.id.licenseSummary);
        // The activate area is hidden from the start and nothing here shows it again.
        findViewById(R.id.activateArea).setVisibility(View.GONE);

        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        // AndroidX requires this registration before the activity reaches STARTED, which is why it
        // happens in onCreate rather than in the click handler.
        final ActivityResultLauncher activateLauncher = registerForActivityResult(contract, new ReloadOnResultCallback(this));
        activateButton.setOnClickListener(new MultiActionClick(this, activateLauncher));
        unlinkButton.setOnClickListener(new MainClickListener(this, 2));

        licensesFragment = new LicensesFragment();
        // Each fragment gets this activity as host directly instead of through arguments.
        licensesFragment.host = this;
        BaseFragment settingsFragment = new SettingsFragment();
        settingsFragment.host = this;
        // With this behavior, only the visible page's fragment is moved to the resumed state.
        final LicensePagerAdapter adapter = new LicensePagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        adapter.fragments.add(licensesFragment);
        // Titles and fragments are added in pairs, so index i of titles labels fragment i; the two
        // lists must stay in step.
        adapter.titles.add(getString(R.string.myps_licenses));
        adapter.fragments.add(settingsFragment);
        adapter.titles.add(getString(R.string.myps_settings));

        final CustomViewPager viewPager = findViewById(R.id.customViewPager);
        viewPager.setPagingEnabled(true);
        viewPager.setAdapter(adapter);
        // Keeping every page offscreen keeps licensesFragment alive, and refresh
        // reloads it on each resume.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        // The pager opens on the licenses page, index 0.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new MainPanelListener(this));
        final SmartTabLayout viewPagerTab = findViewById(R.id.smartTabLayout);
        viewPagerTab.setViewPager(viewPager);

        sliderTitle = findViewById(R.id.sliderTitle);
        panelContent = findViewById(R.id.sliderContent);
        slidingLayout = findViewById(R.id.sliding_layout);
        // With touch disabled, the panel moves only through setPanelState calls such as
        // collapseSlider.
        slidingLayout.setTouchEnabled(false);
        slidingLayout.addPanelSlideListener(new PanelStateListener(this));

        groupRecycler = findViewById(R.id.groupRecyclerview);
        groupRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        findViewById(R.id.sliderClose).setOnClickListener(v -> collapseSlider());
        findViewById(R.id.sliderBlank).setOnClickListener(v -> collapseSlider());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_myprotectstar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logout only opens a confirmation. Cancel does nothing, and continue hands off to
        // MainDialogListener with index 0.
        if (item.getItemId() == R.id.action_logout) {
            ConfirmDialog alert = new ConfirmDialog(this);
            alert.setTitle(getString(R.string.myps_logout));
            alert.setMessage(getString(R.string.myps_logout_message2));
            alert.setNegativeButton(android.R.string.cancel, null);
            alert.setPositiveButton(R.string.myps_continue, new MainDialogListener(this, 0));
            alert.show();
        }
        // super is called for every item, including logout.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running refresh on every resume redraws the header and licenses after returning from
        // activation or any other screen.
        refresh();
    }

    public final void collapseSlider() {
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    public void startActivation() {
        // Reusing the button's click sends programmatic activation through the same
        // MultiActionClick and result launcher as a tap.
        activateButton.performClick();
    }

    public void refresh() {
        try {
            // The stored name is shown at once. A NullPointerException while reading it falls back
            // to the greeting without a name.
            helloText.setText(String.format(getString(R.string.myps_hello), manager.store.getUserDetails().getName()));
        } catch (NullPointerException e) {
            helloText.setText(getString(R.string.myps_hello_unformat));
        }
        // A fresh load of user details then starts, with HelloCallback handling the result.
        manager.loadUserDetails(new HelloCallback(this));
        CheckActivation activation;
        // The labeled block lets the preference fallback leave with break. That skips both the
        // store-based display and the no-license branch, while the licenses reload after the block
        // still runs.
        licenseInfo:
        {
            try {
                // Only a NullPointerException from reading the activation triggers the preference
                // fallback.
                activation = manager.store.getActivation();
            } catch (NullPointerException e) {
                // Falls back to the license stored in the preferences
                String expire = PreferenceManager.getDefaultSharedPreferences(this).getString("expire_date", "");
                // A missing or empty expire_date means no stored license. Control then reaches
                // activation = null and the no-license branch.
                if (!expire.isEmpty()) {
                    licenseText.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("licence_key", ""));
                    licenseSummary.setVisibility(View.VISIBLE);
                    // In the fallback the unlink button is always hidden; it is shown only for an
                    // activation from the store.
                    unlinkButton.setVisibility(View.GONE);
                    activateText.setText(getString(R.string.myps_activation_change));
                    // The stored value "0" means the license never expires; the never text is
                    // shown in the tint color.
                    if (expire.equals("0")) {
                        expirationText.setText(getString(R.string.myps_never));
                        expirationText.setTextColor(ContextCompat.getColor(this, R.color.colorTint));
                        break licenseInfo;
                    }
                    // expire_date is parsed as yyyyMMdd, giving midnight at the start of that day
                    // in the default time zone.
                    SimpleDateFormat shownFormat = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
                    SimpleDateFormat storedFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    try {
                        long expirationUnix = storedFormat.parse(expire).getTime();
                        long currentUnix = new Date().getTime();
                        long diff = expirationUnix - currentUnix;
                        // toDays truncates toward zero. A diff of 10 days and 23 hours gives 10
                        // and turns the text red, while exactly 11 days gives 11 and the tint
                        // color. Past the date, days is negative and the text is red.
                        long days = TimeUnit.MILLISECONDS.toDays(diff);
                        expirationText.setText(shownFormat.format(expirationUnix));
                        expirationText.setTextColor(ContextCompat.getColor(this, days <= 10 ? R.color.accentRed : R.color.colorTint));

                        // From that midnight on, the date is replaced by the expired text and the
                        // activate label offers reactivation. The red color set above stays.
                        if (currentUnix >= expirationUnix) {
                            unlinkButton.setVisibility(View.GONE);
                            activateText.setText(getString(R.string.myps_reactivate_this));
                            expirationText.setText(getString(R.string.myps_expired));
                        }
                    } catch (ParseException pe) {
                        // An unparseable date is only printed, and the expiration text keeps
                        // whatever it showed before.
                        pe.printStackTrace();
                    }
                    break licenseInfo;
                }
                // Reached only when reading the activation threw and no expire date was stored.
                activation = null;
            }
            // activation can also be null here when the store returned null without throwing; both
            // cases end in the no-license branch.
            if (activation != null) {
                licenseText.setText(activation.getShortKey());
                licenseSummary.setVisibility(View.VISIBLE);
                // Unlink is shown only for an activation from the store, and hidden again below if
                // it has expired.
                unlinkButton.setVisibility(View.VISIBLE);
                activateText.setText(getString(R.string.myps_activation_change));
                // Unlimited activations skip date parsing entirely.
                if (activation.isUnlimited()) {
                    expirationText.setText(getString(R.string.myps_never));
                    expirationText.setTextColor(ContextCompat.getColor(this, R.color.colorTint));
                } else {
                    SimpleDateFormat shownFormat = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
                    SimpleDateFormat storedFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    try {
                        long expirationUnix = storedFormat.parse(activation.getExpirationDate()).getTime();
                        long currentUnix = new Date().getTime();
                        long diff = expirationUnix - currentUnix;
                        long days = TimeUnit.MILLISECONDS.toDays(diff);
                        expirationText.setText(shownFormat.format(expirationUnix));
                        expirationText.setTextColor(ContextCompat.getColor(this, days <= 10 ? R.color.accentRed : R.color.colorTint));

                        if (currentUnix >= expirationUnix) {
                            unlinkButton.setVisibility(View.GONE);
                            activateText.setText(getString(R.string.myps_reactivate_this));
                            expirationText.setText(getString(R.string.myps_expired));
                        }
                    } catch (ParseException ignored) {
                    }
                }
            } else {
                // With no license, the summary and unlink button are hidden and the button invites
                // a first activation.
                unlinkButton.setVisibility(View.GONE);
                activateText.setText(getString(R.string.myps_activate_this));
                licenseSummary.setVisibility(View.GONE);
            }
        }
        try {
            // Any throwable from reloading the licenses page is swallowed, so refresh itself never
            // fails here.
            if (licensesFragment != null) licensesFragment.loadLicenses(false);
        } catch (Throwable ignored) {
        }
    }
}

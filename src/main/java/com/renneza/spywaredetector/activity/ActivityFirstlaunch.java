/*
 * Shows the first-run privacy policy page, or goes straight to Home when an earlier launch already
 * happened and the policy was accepted. The policy fragment's listener stores both acceptance
 * flags, opens Home and clears the task; until then the activity stays on its single,
 * non-swipeable pager page.
 */
package com.renneza.spywaredetector.activity;

import android.content.Intent;
import android.os.Bundle;

import com.renneza.spywaredetector.R;
import com.renneza.spywaredetector.utility.CustomViewPager;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentPagerAdapter;

import app.ui.IntroPagerAdapter;

import common.PreferencesStore;

public class ActivityFirstlaunch extends AppCompatActivity {
    public PreferencesStore prefs;
    public CustomViewPager viewPager;

    @Override
    public void onBackPressed() {
        // On the first page, back goes to the dispatcher; on any later page it returns to page 0
        // instead of leaving.
        if (viewPager.getCurrentItem() == 0) {
            getOnBackPressedDispatcher().onBackPressed();
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipping needs both conditions: firstLaunch must already be false and the policy
        // accepted, so a user who left without accepting sees the policy again.
        if (!(prefs = new PreferencesStore(this)).preferences.getBoolean("firstLaunch", true) && Settings.isPolicyAccepted(this)) {
            startActivity(new Intent(this, Home.class));
            finishAffinity();
        } else {
            // Written before the page is shown, so firstLaunch is false on the next start; policy
            // acceptance still decides.
            prefs.putBoolean("firstLaunch", false);
            try {
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            } catch (Exception e) {
                //Navigation bar color is optional
            }

            setContentView(R.layout.activity_firstlaunch);

            IntroPagerAdapter.PolicyFragment fragmentPolicy = new IntroPagerAdapter.PolicyFragment();

            IntroPagerAdapter adapter = new IntroPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            adapter.pages.add(fragmentPolicy);

            viewPager = findViewById(R.id.mViewPager);
            // Swiping is turned off, so only code can change the page.
            viewPager.setPagingEnabled(false);
            viewPager.setAdapter(adapter);
            // Keeps every page alive off screen; with one page this sets a limit of 1.
            viewPager.setOffscreenPageLimit(adapter.getCount());

            fragmentPolicy.listener = () -> {
                // Both policies were accepted: Settings.isPolicyAccepted and isDisclosureAccepted
                // read these.
                prefs.putBoolean("policy", true);
                prefs.putBoolean("disclosure_accepted", true);
                startActivity(new Intent(this, Home.class));
                // finishAffinity also finishes the activities below this one in the task, so
                // pressing back from Home does not come back here.
                finishAffinity();
            };
        }
    }
}

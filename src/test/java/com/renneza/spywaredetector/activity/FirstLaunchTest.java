/*
 * Robolectric test of the first-launch consent screen. It follows the disclosure link to the terms
 * page and checks which asset that page loads. It then checks that Continue starts Home only once
 * both check boxes are ticked. Consent is read back through Settings and the default shared
 * preferences. A second launch with consent stored is expected to forward straight to Home and
 * finish.
 */
package com.renneza.spywaredetector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renneza.spywaredetector.R;
import com.renneza.spywaredetector.utility.view.MainButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    @Test
    public void consentIsStoredOnContinueAndTheNextStartGoesToHome() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        ActivityFirstlaunch intro = Robolectric.buildActivity(ActivityFirstlaunch.class).setup().get();
        MainButton next = intro.findViewById(R.id.mSkip);

        // The data disclosure link shows the page from the assets.
        intro.findViewById(R.id.text2).performClick();
        // The view extra of 1 selects the disclosure page. Building ActivityTerms from this same
        // intent shows which page that value leads to.
        Intent terms = shadowOf(intro).getNextStartedActivity();
        assertEquals(1, terms.getIntExtra("view", 0));
        ActivityTerms page = Robolectric.buildActivity(ActivityTerms.class, terms).setup().get();
        // The WebView is taken as the first child of the R.id.main container, and its shadow
        // reports the last URL it loaded.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.main)).getChildAt(0);
        assertEquals("file:///android_asset/en/disclosure.html", shadowOf(web).getLastLoadedUrl());

        // Continue does nothing until both boxes are ticked.
        intro.findViewById(R.id.checkbox1).performClick();
        next.clickView.performClick();
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertFalse(next.isEnabled());
        intro.findViewById(R.id.checkbox2).performClick();
        next.clickView.performClick();

        assertEquals(Home.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Settings.isPolicyAccepted(intro) && Settings.isDisclosureAccepted(intro));
        assertTrue(prefs.getBoolean("policy", false));

        // Only create() is run here: the stored consent must be enough for onCreate alone to start
        // Home and finish the activity.
        ActivityFirstlaunch again = Robolectric.buildActivity(ActivityFirstlaunch.class).create().get();
        assertEquals(Home.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}

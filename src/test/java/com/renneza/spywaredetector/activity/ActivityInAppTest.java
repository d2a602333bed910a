/*
 * Drives ActivityInApp under Robolectric, controlling whether Play billing is offered by
 * registering packages in the shadow PackageManager before the activity opens. Price rows are
 * filled by calling SkuDetailsListener directly with hand-built SkuDetails, and purchases are
 * pushed through PurchaseUpdateListener, so no billing connection is ever needed. Results are
 * checked on the visible rows, on the dialogs Robolectric records, and on the plan stored through
 * SubscriptionActivity.
 */
package com.renneza.spywaredetector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.renneza.spywaredetector.R;
import com.renneza.spywaredetector.SubscriptionActivity;
import com.renneza.spywaredetector.SubscriptionActivity.SubscriptionPlan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import app.listeners.PurchaseUpdateListener;
import app.listeners.SkuDetailsListener;

@RunWith(RobolectricTestRunner.class)
public class ActivityInAppTest {
    private static final String SKU = "com.renneza.spywaredetector.sub.";
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Registers a bare package so the activity's package checks see it installed; it must run
     * before open(), since the checks are made while the activity is set up.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private ActivityInApp open() {
        // setup() takes the activity through creation, start and resume, so its views and billing
        // client exist on return.
        return Robolectric.buildActivity(ActivityInApp.class, new Intent(context, ActivityInApp.class)).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Response code 0, passed to the listeners as a successful result.
     */
    private static final BillingResult OK = BillingResult.newBuilder().setResponseCode(0).build();

    @Test
    public void screenShowsBillingUnavailable() {
        // The store package must be present for the billing client to be created and the Play rows
        // shown.
        install("com.android.vending");
        ActivityInApp activity = open();

        assertNotNull(activity.billingClient);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.google).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.in_app_desc).getVisibility());
        String error = activity.getString(R.string.error_occurred);
        // Each pair is a price text and its buy button; with no SKU details delivered, every price
        // shows the error text and no buy button gets a click listener.
        for (int[] row : new int[][]{{R.id.mMPrice, R.id.mBuySubM}, {R.id.mYPrice, R.id.mBuySubY}, {R.id.mLPrice, R.id.mBuySubL}}) {
            assertEquals(error, text(activity.getWindow().getDecorView(), row[0]));
            assertFalse(activity.findViewById(row[1]).hasOnClickListeners());
        }
        assertEquals(SubscriptionPlan.None, SubscriptionActivity.getSubscription(activity));
    }

    @Test
    public void playRowsHiddenWithoutStoreOrWithPatcher() {
        // With no store package installed, the Play section is hidden.
        assertEquals(View.GONE, open().findViewById(R.id.google).getVisibility());

        install("com.android.vending");
        // Installing this second package alongside the store still hides the section and skips
        // creating the billing client.
        install("com.chelpus.lackypatch");
        ActivityInApp activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.google).getVisibility());
        assertNull(activity.billingClient);
    }

    /**
     * Builds SkuDetails from JSON holding only product id, type and price text; the price is shown
     * as given.
     */
    private static SkuDetails sku(String name, String type, String price) throws Exception {
        return new SkuDetails("{\"productId\":\"" + SKU + name + "\",\"type\":\"" + type + "\",\"price\":\"" + price + "\"}");
    }

    @Test
    public void priceRowsShowDiscountAndNoteBeforeSubscribing() throws Exception {
        install("com.android.vending");
        ActivityInApp activity = open();
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setType("subs")
                .setSkusList(Arrays.asList(SKU + "month", SKU + "year")).build();
        // Feeding the response straight to the listener with plan None fills the rows as a user
        // who has not subscribed would see them.
        new SkuDetailsListener(activity, SubscriptionPlan.None, params)
                .onSkuDetailsResponse(OK, Arrays.asList(sku("month", "subs", "$4.99"), sku("year", "subs", "$49.99")));

        View root = activity.getWindow().getDecorView();
        assertEquals("$49.99", text(root, R.id.mYPrice));
        // Twelve months at $4.99 cost $59.88, and $49.99 is about 16.5% less, which is shown
        // rounded as "- 17%".
        assertEquals("- 17%", text(root, R.id.mYDiscount));
        // The trial row stays visible because the current plan is None.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.trial).getVisibility());

        // Before the purchase starts, the monthly buy button shows a note with the cancel_desc
        // message.
        activity.findViewById(R.id.mBuySubM).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.cancel_desc), text(note.getWindow().getDecorView(), R.id.mMessage));
        note.findViewById(R.id.mButtonPos).performClick();
        // Confirming the note stores hint_cancel_sub as false; the true default would make the
        // assertion fail if it were not written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("hint_cancel_sub", true));
        // Clicking buy and confirming the note completes no purchase, so the plan is still None.
        assertEquals(SubscriptionPlan.None, SubscriptionActivity.getSubscription(activity));
    }

    /**
     * Every purchase built here is already acknowledged, so only its state differs between calls.
     */
    private static Purchase purchase(String name, int state) throws Exception {
        return new Purchase("{\"productId\":\"" + SKU + name + "\",\"purchaseToken\":\"t-" + name
                + "\",\"purchaseState\":" + state + ",\"acknowledged\":true}", "");
    }

    @Test
    public void pendingPurchaseGrantsNothingAndPurchasedStoresPlan() throws Exception {
        install("com.android.vending");
        ActivityInApp activity = open();
        PurchaseUpdateListener listener = new PurchaseUpdateListener(activity);

        // A state-4 purchase stores no plan and shows the inApp_pending dialog title.
        listener.onPurchasesUpdated(OK, Collections.singletonList(purchase("year", 4)));
        assertEquals(SubscriptionPlan.None, SubscriptionActivity.getSubscription(activity));
        assertEquals(activity.getString(R.string.inApp_pending),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.mTitleNormal));

        // The same product in state 0 stores Year, counts as an active subscription and replaces
        // the dialog with the inApp_thankYou title.
        listener.onPurchasesUpdated(OK, Collections.singletonList(purchase("year", 0)));
        assertEquals(SubscriptionPlan.Year, SubscriptionActivity.getSubscription(activity));
        assertTrue(SubscriptionActivity.hasActiveSubscription(activity));
        assertEquals(activity.getString(R.string.inApp_thankYou),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.mTitleNormal));
    }
}

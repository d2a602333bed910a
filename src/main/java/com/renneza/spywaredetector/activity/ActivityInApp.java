/*
 * Subscription screen that shows the current plan and, where Google Play billing can be used,
 * connects a BillingClient so prices can be queried and purchases launched. onCreate picks the
 * title and section visibility, reads the stored plan from preferences, then either hides the
 * Google section or builds the client and starts its connection with a SkuQueryListener that
 * receives this activity. querySkuDetails, updatePrices and launchPurchaseFlow all work through
 * the billingClient field or the price rows, and onDestroy ends the connection. The fields
 * subscribed and storage and the method connectBilling are not declared here and come from
 * SubscriptionActivity.
 */
package com.renneza.spywaredetector.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.gson.Gson;
import com.renneza.spywaredetector.R;
import com.renneza.spywaredetector.SubscriptionActivity;

import app.listeners.PurchaseUpdateListener;
import app.listeners.SkuDetailsListener;
import app.listeners.SkuQueryListener;
import app.scan.service.ActivityUtils;

import java.util.Objects;

public class ActivityInApp extends SubscriptionActivity {
    /**
     * Stays null when the Play Store is unavailable or a listed package is installed; the null
     * checks in querySkuDetails and onDestroy rely on that.
     */
    public BillingClient billingClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_inapp);
        Intent intent = getIntent();

        // The "manageMode" extra defaults to false, so a plain launch gets the premium title
        // rather than the manage-subscriptions one.
        ActivityUtils.Toolbars.setupToolbar(this, getString(intent.getBooleanExtra("manageMode", false) ? R.string.settings_title_manage_subs : R.string.premium_new));
        boolean activated = Settings.isActivated(this);

        // Subscribed users lose the description; the Google subscription block shows only for
        // subscribed and not activated, e.g. subscribed=true, activated=false shows it,
        // activated=true hides it.
        findViewById(R.id.in_app_desc).setVisibility(subscribed ? View.GONE : View.VISIBLE);
        findViewById(R.id.google_subs).setVisibility(subscribed && !activated ? View.VISIBLE : View.GONE);
        try {
            // An empty default makes Gson return null, so requireNonNull throws and the catch
            // hides the block; a malformed string or a failing getReadable lands there too.
            String json = this.storage.preferences.getString("subscription", "");
            SubscriptionPlan plan = new Gson().fromJson(json, SubscriptionPlan.class);
            Objects.requireNonNull(plan);
            ((TextView) findViewById(R.id.current_sub)).setText(getString(plan.getReadable()));
        } catch (Exception ignored) {
            findViewById(R.id.google_subs).setVisibility(View.GONE);
        }

        // Without the Play Store the whole Google section is hidden and no client is created.
        if (ActivityUtils.PlayStore.isAvailable(this)) {
            PackageManager packageManager = getPackageManager();
            // Known billing patchers installed: hide Google Play purchases
            boolean luckyPatcher = ActivityUtils.isPackageInstalled("ru.aaaaaaad.installer", packageManager) || ActivityUtils.isPackageInstalled("ru.sxbuIDfx.pFSOyagrF", packageManager) ||
                    ActivityUtils.isPackageInstalled("ru.HUounqZv.qGDvALdrY", packageManager) ||
                    ActivityUtils.isPackageInstalled("ru.yFarPSsi.lSWLCBgGE", packageManager) || ActivityUtils.isPackageInstalled("ru.auLSaZJK.OldqqVPqY", packageManager) ||
                    ActivityUtils.isPackageInstalled("ru.HvZVLLax.FuBLzbTId", packageManager) || ActivityUtils.isPackageInstalled("ru.FxCVdppm.yVDnvQgJU", packageManager) ||
                    ActivityUtils.isPackageInstalled("ru.oCHfhtgN.LaiQlIeIK", packageManager) || ActivityUtils.isPackageInstalled("ru.ohHbeFjR.uZvxvLPnK", packageManager) ||
                    ActivityUtils.isPackageInstalled("ru.oSFnVIfs.fUUFExgWn", packageManager) || ActivityUtils.isPackageInstalled("ru.PDOIPrWH.abjKeIKLW", packageManager) ||
                    ActivityUtils.isPackageInstalled("ru.UaLzEHLI.yXTTBtSFW", packageManager) || ActivityUtils.isPackageInstalled("ru.uBVJgfKc.udsaLjziD", packageManager) ||
                    ActivityUtils.isPackageInstalled("com.chelpus.lackypatch", packageManager) || ActivityUtils.isPackageInstalled("com.dimonvideo.luckypatcher", packageManager) ||
                    ActivityUtils.isPackageInstalled("com.luckypatchers.luckypatcherinstaller", packageManager) || ActivityUtils.isPackageInstalled("com.android.vending.billing.InAppBillingService.LACK", packageManager) ||
                    ActivityUtils.isPackageInstalled("com.android.vending.billing.InAppBillingService.COIN", packageManager) ||
                    ActivityUtils.isPackageInstalled("com.android.vending.billing.InAppBillingService.LOCK", packageManager) ||
                    ActivityUtils.isPackageInstalled("com.android.vending.billing.InAppBillingService.CRAC", packageManager) ||
                    ActivityUtils.isPackageInstalled("com.android.vending.billing.InAppBillingService.COIO", packageManager);
            // Returning here skips client setup, leaving billingClient null for the rest of the
            // activity's life.
            if (luckyPatcher) {
                findViewById(R.id.google).setVisibility(View.GONE);
                return;
            }
            PurchaseUpdateListener purchaseUpdateListener = new PurchaseUpdateListener(this);
            // Purchase results from launched flows are delivered to purchaseUpdateListener, which
            // holds this activity.
            BillingClient client = BillingClient.newBuilder(this).setListener(purchaseUpdateListener).enablePendingPurchases().build();
            // The field is set before startConnection runs, so code reaching billingClient through the
            // activity during that call finds the client.
            billingClient = client;
            // The connection completes asynchronously; SkuQueryListener gets its callback after
            // onCreate has returned.
            client.startConnection(new SkuQueryListener(this));
        } else {
            findViewById(R.id.google).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // The superclass teardown runs first, before the billing connection is closed.
        super.onDestroy();
        // Teardown swallows every Throwable from endConnection(), so closing the screen never fails on
        // billing. Nothing runs when setup was skipped.
        try {
            if (billingClient != null) billingClient.endConnection();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Does nothing when the activity has no client. Otherwise the listener gets the result of the
     * query for the SKU type and SKU list in params.
     */
    public static void querySkuDetails(ActivityInApp activity, SkuDetailsParams params, SubscriptionPlan plan) {
        // The field is read at call time, so a call arriving after setup was skipped does nothing.
        BillingClient client = activity.billingClient;
        if (client != null) {
            SkuDetailsListener listener = new SkuDetailsListener(activity, plan, params);
            client.querySkuDetailsAsync(params, listener);
        }
    }

    /**
     * Resets price rows after a failed or owned lookup. An empty sku resets all three rows; the
     * lifetime sku or the INAPP type resets the lifetime row; the SUBS type resets both the yearly
     * and monthly rows. Each reset row shows "already owned" if the stored plan matches it,
     * otherwise the error text, and loses its click listener so it can no longer start a purchase.
     * Example: updatePrices(SkuType.SUBS) with plan Year gives yearly "already owned", trial
     * hidden, monthly error, lifetime untouched.
     */
    public void updatePrices(String sku) {
        SubscriptionPlan subscriptionPlan = SubscriptionActivity.getSubscription(this);
        if (sku.isEmpty() || sku.equals("com.renneza.spywaredetector.sub.lifetime") || sku.equals(BillingClient.SkuType.INAPP)) {
            TextView lifetimePrice = findViewById(R.id.mLPrice);
            lifetimePrice.setText(subscriptionPlan == SubscriptionPlan.Lifetime ? R.string.already_owned : R.string.error_occurred);
            // The status text is set to 16sp, as every reset row is.
            lifetimePrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            findViewById(R.id.mBuySubL).setOnClickListener(null);
        }
        if (sku.isEmpty() || sku.equals("com.renneza.spywaredetector.sub.year") || sku.equals(BillingClient.SkuType.SUBS)) {
            TextView yearlyPrice = findViewById(R.id.mYPrice);
            yearlyPrice.setText(subscriptionPlan == SubscriptionPlan.Year ? R.string.already_owned : R.string.error_occurred);
            yearlyPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            findViewById(R.id.mBuySubY).setOnClickListener(null);
            // The trial label is tied to the yearly row and is hidden only when that row is reset.
            findViewById(R.id.trial).setVisibility(View.GONE);
        }
        if (sku.isEmpty() || sku.equals("com.renneza.spywaredetector.sub.month") || sku.equals(BillingClient.SkuType.SUBS)) {
            TextView monthlyPrice = findViewById(R.id.mMPrice);
            monthlyPrice.setText(subscriptionPlan == SubscriptionPlan.Month ? R.string.already_owned : R.string.error_occurred);
            monthlyPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            findViewById(R.id.mBuySubM).setOnClickListener(null);
        }
    }

    /**
     * Created once per activity and kept for its lifetime.
     */
    public final AcknowledgePurchaseResponseListener purchaseListener = new AcknowledgePurchaseResponseListener() {

        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            // The result is ignored
        }
    };

    /**
     * Always called with one SkuDetails. It needs billingClient set; calling after onCreate
     * returned early throws NullPointerException. A result code of 7 then triggers
     * connectBilling(this, false, null).
     */
    public void launchPurchaseFlow(SkuDetails details) {
        // Params carry the single SkuDetails passed in.
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details).build();
        // The returned result only reports whether the flow launched; the purchase itself arrives
        // through the PurchaseUpdateListener set when the client was built.
        BillingResult billingResult = this.billingClient.launchBillingFlow(this, params);
        // Response code 7: the item is already owned
        if (billingResult.getResponseCode() == 7)
            connectBilling(ActivityInApp.this, false, null);
    }
}

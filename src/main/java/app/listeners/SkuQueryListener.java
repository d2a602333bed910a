/*
 * Starts the price queries once the billing client connects. On success it reads the user's
 * current plan and issues two SKU detail queries: one for the one-time lifetime product and one
 * for the month and year subscriptions. Each query gets its own SkuDetailsListener response. If
 * setup fails, it asks the activity to update prices with an empty string.
 */
package app.listeners;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.renneza.spywaredetector.SubscriptionActivity;
import com.renneza.spywaredetector.activity.ActivityInApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SkuQueryListener implements BillingClientStateListener {

    public final ActivityInApp activity;

    public SkuQueryListener(ActivityInApp activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The plan is read once and passed to both queries, so each response can tell which of
            // its SKUs is the current plan.
            final SubscriptionActivity.SubscriptionPlan plan = SubscriptionActivity.getSubscription(activity);

            List<String> inAppSkus = Collections.singletonList("com.renneza.spywaredetector.sub.lifetime");
            ArrayList<String> inAppList = new ArrayList<>(inAppSkus);
            // Lifetime is an INAPP product while month and year are SUBS, so they need separate
            // queries. The two responses arrive independently and can come in either order.
            SkuDetailsParams inAppParams = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP).setSkusList(inAppList).build();
            ActivityInApp.querySkuDetails(activity, inAppParams, plan);

            List<String> subsSkus = Arrays.asList("com.renneza.spywaredetector.sub.month",
                    "com.renneza.spywaredetector.sub.year");
            ArrayList<String> subsList = new ArrayList<>(subsSkus);
            SkuDetailsParams subsParams = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.SUBS).setSkusList(subsList).build();
            ActivityInApp.querySkuDetails(activity, subsParams, plan);
        } else activity.updatePrices("");
    }

    /**
     * Disconnection is ignored: nothing here reconnects or starts a retry.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }
}

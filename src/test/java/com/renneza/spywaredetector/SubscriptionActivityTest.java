/*
 * Exercises the SubscriptionActivity static helpers that read and write the subscription state
 * kept in default SharedPreferences. Each test either seeds preferences directly or hands
 * syncPurchases an OwnedPurchases stub, then reads the result back through getSubscription,
 * hasLifetimeAccess and hasActiveSubscription. The stub's queryPurchases answers are the only
 * purchase data the sync sees, and its acknowledgePurchase calls are recorded for assertions.
 */
package com.renneza.spywaredetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.renneza.spywaredetector.SubscriptionActivity.SubscriptionPlan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {
    /**
     * Robolectric builds a fresh application for each test, so these preferences start empty in
     * every test, which the first assertion of myPsActivationCountsAsSubscribed relies on.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /** A test's own purchase list: what queryPurchases answers per type, and the tokens acknowledged. */
    static class OwnedPurchases extends BillingClient {
        /**
         * Keyed by purchase type string such as "subs" or "inapp"; a type that was never added
         * maps to null, and queryPurchases passes that null through unchanged.
         */
        final Map<String, List<Purchase>> owned = new HashMap<>();
        /**
         * Tokens in the order acknowledgePurchase was called.
         */
        final List<String> acknowledged = new ArrayList<>();

        /**
         * Builds a Purchase from JSON with an empty signature, for example add("subs", "year", 0,
         * false) yields product id prefix + "year" and token "t-year", and returns this so calls
         * can be chained.
         */
        OwnedPurchases add(String type, String name, int state, boolean acked) throws Exception {
            owned.computeIfAbsent(type, t -> new ArrayList<>()).add(new Purchase("{\"productId\":\"com.renneza.spywaredetector.sub."
                    + name + "\",\"purchaseToken\":\"t-" + name + "\",\"purchaseState\":" + state + ",\"acknowledged\":" + acked + "}", ""));
            return this;
        }

        @Override public Purchase.PurchasesResult queryPurchases(String type) {
            // Always response code 0, paired with the list for that type or null.
            return new Purchase.PurchasesResult(BillingResult.newBuilder().setResponseCode(0).build(), owned.get(type));
        }
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) {
            // The listener is never invoked, so the sync must not wait on it for its result.
            acknowledged.add(p.getPurchaseToken());
        }
        /**
         * Fixed answers so the code under test sees a connected, ready client without any real
         * connection.
         */
        @Override public int getConnectionState() { return 2; }
        @Override public BillingResult isFeatureSupported(String f) { return null; }
        @Override public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) { return null; }
        @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { }
        @Override public void endConnection() { }
        @Override public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) { }
        @Override public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) { }
        @Override public void queryPurchasesAsync(String t, PurchasesResponseListener l) { }
        @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { }
        @Override public void startConnection(BillingClientStateListener l) { }
        @Override public boolean isReady() { return true; }
    }

    @Test
    public void syncKeepsStoredPlanWhenBillingUnavailable() {
        // The plan is stored with its surrounding quotes, the form getSubscription reads back as
        // Year.
        prefs.edit().putString("subscription", "\"Year\"").apply();
        boolean[] called = {false};
        // The false flag is the unavailable case this test covers: the callback must still run and
        // the stored plan must survive untouched.
        SubscriptionActivity.connectBilling(context, false, v -> called[0] = true);
        assertTrue(called[0]);
        assertEquals(SubscriptionPlan.Year, SubscriptionActivity.getSubscription(context));
    }

    @Test
    public void syncStoresBestPlanAndDowngrades() throws Exception {
        // Month is purchased and acknowledged, year is purchased but not acknowledged, and
        // lifetime is an in-app purchase, so all three plans are owned at once.
        OwnedPurchases client = new OwnedPurchases().add("subs", "month", 0, true).add("subs", "year", 0, false)
                .add("inapp", "lifetime", 0, true);
        SubscriptionActivity.syncPurchases(context, client);
        // With all three owned, Lifetime wins over Year and Month.
        assertEquals(SubscriptionPlan.Lifetime, SubscriptionActivity.getSubscription(context));
        assertTrue(SubscriptionActivity.hasLifetimeAccess(context));
        // Owning a plan writes the trial flag as false; the default of true would make the
        // assertion fail if the key were left unwritten.
        assertFalse(prefs.getBoolean("trial", true));
        // Only the unacknowledged year purchase gets acknowledged; the two already acknowledged
        // are skipped.
        assertEquals(List.of("t-year"), client.acknowledged);

        // This client has no "inapp" list, so lifetime is lost, and the year purchase is in state
        // 4, which is not counted, leaving Month.
        SubscriptionActivity.syncPurchases(context, new OwnedPurchases().add("subs", "month", 0, true).add("subs", "year", 4, false));
        assertEquals(SubscriptionPlan.Month, SubscriptionActivity.getSubscription(context));
        assertFalse(SubscriptionActivity.hasLifetimeAccess(context));

        // With only the state-4 year purchase, nothing counts and the stored plan falls to None.
        SubscriptionActivity.syncPurchases(context, new OwnedPurchases().add("subs", "year", 4, false));
        assertEquals(SubscriptionPlan.None, SubscriptionActivity.getSubscription(context));
        assertFalse(SubscriptionActivity.hasActiveSubscription(context));
    }

    @Test
    public void myPsActivationCountsAsSubscribed() {
        assertFalse(SubscriptionActivity.hasActiveSubscription(context));
        // A user token together with an activation of duration 0 is enough for both access checks
        // to pass.
        prefs.edit().putString("user_token", "token").putString("user_activation", "{\"duration\":0}").apply();
        assertTrue(SubscriptionActivity.hasActiveSubscription(context));
        assertTrue(SubscriptionActivity.hasLifetimeAccess(context));
        // The activation grants access without changing the stored plan, which stays None.
        assertEquals(SubscriptionPlan.None, SubscriptionActivity.getSubscription(context));
    }
}

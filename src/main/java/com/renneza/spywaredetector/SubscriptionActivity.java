/*
 * Reads purchases from Google Play Billing and turns them into one stored plan, which the static
 * helpers then read back to decide access. connectBilling opens a billing client, runs
 * syncPurchases once setup succeeds, calls the optional listener and ends the connection.
 * syncPurchases collects the product ids of purchased one-time items and subscriptions,
 * acknowledges any not yet acknowledged, and stores the best plan found under "subscription".
 * getSubscription, hasActiveSubscription and hasLifetimeAccess combine that stored value with the
 * Settings and MyPsHelper activations. The activity itself only caches two of these answers in
 * fields.
 */
package com.renneza.spywaredetector;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.gson.Gson;
import com.renneza.module.myps.MyPsHelper;
import com.renneza.spywaredetector.activity.Settings;
import com.renneza.spywaredetector.service.FirebaseService;

import java.util.ArrayList;
import java.util.Objects;

import app.brivotra.ui.BaseActivity;
import common.PreferencesStore;

public class SubscriptionActivity extends BaseActivity {
    /**
     * Ranked by value: syncPurchases picks Lifetime over Year over Month when several are active.
     */
    public enum SubscriptionPlan {
        None(0),
        Month(R.string.inApp_product_month_title),
        Year(R.string.inApp_product_12month_title),
        Lifetime(R.string.inApp_product_lifetime_title);

        /**
         * String resource id for the plan's title; None holds 0, which is never a valid resource
         * id, so callers need to check for None before resolving it.
         */
        private int readable;

        SubscriptionPlan(int readable) {
            this.readable = readable;
        }

        public int getReadable() {
            return this.readable;
        }
    }

    public boolean myPsActive = false;
    public boolean subscribed = false;

    /**
     * Shared no-op listener, since acknowledgement results do not change the stored plan.
     */
    public static final AcknowledgePurchaseResponseListener emptyAckListener = purchaseVerificationResult -> {
        //The acknowledgement result is not used
    };

    /**
     * The same steps run first for "inapp" and then for "subs" purchases, adding every product id
     * of a purchased entry to one list, so one-time and recurring products are ranked together.
     */
    public static void syncPurchases(Context context, BillingClient client) {
        PreferencesStore storage = new PreferencesStore(context);

        ArrayList<String> subscriptions = new ArrayList<>();

        Purchase.PurchasesResult subscribtionsResult = client.queryPurchases("inapp");
        //Response code 0 means the query succeeded
        if (subscribtionsResult.getResponseCode() == 0 && subscribtionsResult.getPurchasesList() != null) {
            for (int i = 0; i < subscribtionsResult.getPurchasesList().size(); i++) {
                Purchase purchase = subscribtionsResult.getPurchasesList().get(i);
                //Purchase state 1 means purchased
                if (purchase.getPurchaseState() == 1) {
                    //Ok this means this subscription is currently active
                    subscriptions.addAll(purchase.getSkus());

                    //We should acknowledge non-acknowledged purchase to validate it
                    if (!purchase.isAcknowledged()) {
                        String token = purchase.getPurchaseToken();
                        // An unacknowledged purchase without a token throws, which aborts the
                        // whole sync before any plan is stored; connectBilling catches it and the
                        // previous plan stays in place.
                        if (token == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        } else {
                            // The acknowledgement runs asynchronously and its result is ignored,
                            // so the plan below is stored whether or not it succeeds.
                            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
                            client.acknowledgePurchase(
                                    params, emptyAckListener
                            );
                        }
                    }
                }
            }
        }

        // Same handling as the one-time purchases above, here for recurring subscriptions.
        Purchase.PurchasesResult subsResult = client.queryPurchases("subs");
        if (subsResult.getResponseCode() == 0 && subsResult.getPurchasesList() != null) {
            for (int i = 0; i < subsResult.getPurchasesList().size(); i++) {
                Purchase purchase = subsResult.getPurchasesList().get(i);
                if (purchase.getPurchaseState() == 1) {
                    //Ok this means this subscription is currently active
                    subscriptions.addAll(purchase.getSkus());

                    //We should acknowledge non-acknowledged purchase to validate it
                    if (!purchase.isAcknowledged()) {
                        String token = purchase.getPurchaseToken();
                        if (token == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        } else {
                            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
                            client.acknowledgePurchase(
                                    params, emptyAckListener
                            );
                        }
                    }
                }
            }
        }

        //Store the best active product
        if (subscriptions.contains("com.renneza.spywaredetector.sub.lifetime")) {
            //Lifetime
            storage.putObject("subscription", SubscriptionPlan.Lifetime);
            // Every paid plan clears the trial flag and takes the device out of the "free_user"
            // topic. For example, if the list holds both the month and the year ids, Year is
            // stored.
            storage.putBoolean("trial", false);
            FirebaseService.setTopicSubscription("free_user", false);
        } else if (subscriptions.contains("com.renneza.spywaredetector.sub.year")) {
            //Yearly subscription
            storage.putObject("subscription", SubscriptionPlan.Year);
            storage.putBoolean("trial", false);
            FirebaseService.setTopicSubscription("free_user", false);
        } else if (subscriptions.contains("com.renneza.spywaredetector.sub.month")) {
            //Monthly subscription
            storage.putObject("subscription", SubscriptionPlan.Month);
            storage.putBoolean("trial", false);
            FirebaseService.setTopicSubscription("free_user", false);
        } else {
            //Not a subscriber
            storage.putObject("subscription", SubscriptionPlan.None);
            // This branch leaves the trial flag unchanged and subscribes the device to
            // "free_user".
            FirebaseService.setTopicSubscription("free_user", true);
        }
    }

    /**
     * The listener gets a null view, so it must not use the view. When skipIfSubscribed is true
     * and Settings reports activation, the listener is called at once and no client is created.
     */
    public static void connectBilling(Context context, boolean skipIfSubscribed, View.OnClickListener listener) {
        if (skipIfSubscribed && Settings.isActivated(context)) {
            if (listener != null) {
                listener.onClick(null);
            }
            return;
        }

        //Create billing client
        PurchasesUpdatedListener purchaseUpdateListener = (billingResult, purchases) -> {
            //Purchase updates are not handled here
        };

        // Throws before any billing client is built.
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }

        //Try and get connection to google billing service
        BillingClient client = BillingClient.newBuilder(context).setListener(purchaseUpdateListener).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only response code 0 leads to a sync; any other code goes straight to the
                // listener.
                switch (billingResult.getResponseCode()) {
                    case 0:
                        //Connected, so the purchases can be read
                        try {
                            // Catching Throwable also covers the exception thrown for a missing
                            // purchase token.
                            syncPurchases(context, client);
                        } catch (Throwable exception) {
                            //For what so-ever reason we cannot check our purchases and therewith
                            //change our subscription status, we just proceed here and keep the
                            //status as it currently is
                        }
                        break;
                    default:
                        break;

                }

                //Here we can safely say we are done checking for subscriptions
                if (listener != null) {
                    listener.onClick(null);
                }
                // A new client is built on each connectBilling call, and it is ended after either
                // callback.
                client.endConnection();
            }

            @Override
            public void onBillingServiceDisconnected() {
                //Disconnected from google play, so subscriptions cannot be checked
                if (listener != null) {
                    listener.onClick(null);
                }
                client.endConnection();
            }
        });
    }

    public static SubscriptionPlan getSubscription(Context context) {
        try {
            // Expects the plan as a Gson JSON string in the default shared preferences under the
            // key that syncPurchases writes.
            String subscription = PreferenceManager.getDefaultSharedPreferences(context).getString("subscription", "");
            // With no stored value the text is empty, so Gson returns null, requireNonNull throws
            // and the catch returns None; malformed text ends the same way.
            Object plan = (new Gson()).fromJson(subscription, SubscriptionPlan.class);
            Objects.requireNonNull(plan);
            return (SubscriptionPlan) plan;
        } catch (Exception e) {
            return SubscriptionPlan.None;
        }
    }

    public static boolean hasActiveSubscription(Context context) {
        // Settings activation counts as active before the stored plan is checked; otherwise only
        // Month, Year or Lifetime count.
        if (Settings.isActivated(context)) {
            return true;
        } else if (Settings.isActivated(context)) {
            return true;
        } else {
            SubscriptionPlan plan = getSubscription(context);
            return plan == SubscriptionPlan.Month ||
                    plan == SubscriptionPlan.Year ||
                    plan == SubscriptionPlan.Lifetime;
        }
    }

    public static boolean hasLifetimeAccess(Context context) {
        // Nothing is lifetime without an active subscription. If the MyPsHelper activation is
        // valid, its unlimited flag alone decides, even when a Lifetime plan is stored; otherwise
        // only a stored Lifetime plan gives true.
        if (hasActiveSubscription(context)) {
            if (MyPsHelper.isActivationValid(context)) {
                return MyPsHelper.isUnlimitedActivation(context);
            } else {
                return getSubscription(context) == SubscriptionPlan.Lifetime;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Both flags are read at creation, and again on every resume.
        myPsActive = MyPsHelper.isActivationValid(this);
        subscribed = hasActiveSubscription(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first start onCreate and onResume both run, so both checks happen twice then.
        myPsActive = MyPsHelper.isActivationValid(this);
        subscribed = hasActiveSubscription(this);
    }
}

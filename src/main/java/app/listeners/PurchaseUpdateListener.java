/*
 * Handles Play Billing purchase results for ActivityInApp. On success it acknowledges each
 * completed purchase that is not yet acknowledged and stores the matching plan in preferences. It
 * also clears the trial flag and leaves the "free_user" messaging topic, then shows one dialog
 * that reports either a pending payment or a thank-you. An empty success or an already-owned item
 * re-runs SubscriptionActivity.connectBilling instead.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.renneza.spywaredetector.R;
import com.renneza.spywaredetector.SubscriptionActivity;
import com.renneza.spywaredetector.activity.ActivityInApp;
import com.renneza.spywaredetector.service.FirebaseService;
import app.scan.service.ScanDialogBuilder;

import java.util.List;

public class PurchaseUpdateListener implements PurchasesUpdatedListener {

    public final ActivityInApp activity;

    public PurchaseUpdateListener(ActivityInApp activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Codes are compared as raw ints: 0 is BillingResponseCode.OK and 7 is ITEM_ALREADY_OWNED.
        // Every other code, including a user cancellation, falls through with no UI at all.
        switch (billingResult.getResponseCode()) {
            case 0:
                // A success that carries no purchases shows no dialog; it calls connectBilling and
                // returns before any dialog is built.
                if (list == null || list.isEmpty()) {
                    SubscriptionActivity.connectBilling(this.activity, true, null);
                    return;
                }
                // Set when any purchase is in state 2 (PENDING). A single pending purchase
                // switches the whole dialog to the pending text, even if other purchases in the
                // list completed.
                boolean pending = false;
                for (Purchase purchase : list) {
                    // State 1 is PURCHASED; only completed purchases update the stored plan.
                    if (purchase.getPurchaseState() == 1) {
                        // Acknowledge purchases that have not been acknowledged yet
                        if (!purchase.isAcknowledged()) {
                            String token = purchase.getPurchaseToken();
                            // A null token aborts the whole callback with an exception, so later
                            // purchases in the list are not processed and no dialog appears.
                            if (token == null)
                                throw new IllegalArgumentException("Purchase token must be set");

                            AcknowledgePurchaseParams consumeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
                            // Acknowledgement runs asynchronously and reports to
                            // activity.purchaseListener; the plan below is stored without waiting
                            // for that result.
                            activity.billingClient.acknowledgePurchase(consumeParams, activity.purchaseListener);
                        }

                        // Only the first SKU of each purchase decides the plan, and an unknown SKU
                        // leaves preferences unchanged. With several purchases, the last matching
                        // one in list order wins the "subscription" key.
                        String sku = purchase.getSkus().get(0);
                        AcknowledgePurchaseResponseListener listener = SubscriptionActivity.emptyAckListener;

                        // The three known SKUs apply identical side effects and differ only in the
                        // plan written.
                        if (sku.equals("com.renneza.spywaredetector.sub.lifetime")) {
                            activity.prefs.putPlan("subscription", SubscriptionActivity.SubscriptionPlan.Lifetime);
                            activity.prefs.putBoolean("trial", false);
                            FirebaseService.setTopicSubscription("free_user", false);
                        } else if (sku.equals("com.renneza.spywaredetector.sub.year")) {
                            activity.prefs.putPlan("subscription", SubscriptionActivity.SubscriptionPlan.Year);
                            activity.prefs.putBoolean("trial", false);
                            FirebaseService.setTopicSubscription("free_user", false);
                        } else if (sku.equals("com.renneza.spywaredetector.sub.month")) {
                            activity.prefs.putPlan("subscription", SubscriptionActivity.SubscriptionPlan.Month);
                            activity.prefs.putBoolean("trial", false);
                            FirebaseService.setTopicSubscription("free_user", false);
                        }
                    } else if (purchase.getPurchaseState() == 2)
                        pending = true;
                }

                // The dialog is built after the loop, so a single dialog reports the whole batch
                // of purchases.
                ScanDialogBuilder dialog = new ScanDialogBuilder(activity);
                dialog.showTitleRes(pending ? R.string.inApp_pending : R.string.inApp_thankYou);
                // Example: purchases [PURCHASED month, PENDING year] yield the inApp_pending title
                // and the dialog_inapp_desc_pending message.
                int message = pending ? R.string.dialog_inapp_desc_pending : R.string.inApp_applyChanges;
                dialog.contentView.findViewById(R.id.mMessage).setVisibility(View.VISIBLE);
                ((TextView) dialog.contentView.findViewById(R.id.mMessage)).setText(message);
                dialog.addPositiveButtonRes(android.R.string.ok, null);
                dialog.show();
                break;
            // An already-owned item is treated like an empty success: it is handed to
            // connectBilling and no dialog is shown.
            case 7:
                SubscriptionActivity.connectBilling(this.activity, true, null);
                break;
        }
    }
}

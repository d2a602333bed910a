package app.listeners;

import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.renneza.spywaredetector.R;
import com.renneza.spywaredetector.SubscriptionActivity;
import com.renneza.spywaredetector.activity.ActivityInApp;
import com.renneza.spywaredetector.service.FirebaseService;
import app.scan.service.ScanDialogBuilder;

import java.util.List;

public class PurchaseUpdateListener implements w1.f_2 {

    public final ActivityInApp activity;

    public PurchaseUpdateListener(ActivityInApp activity) {
        this.activity = activity;
    }

    @Override
    public void a(w1.e_2 billingResult, List<Purchase> list) {
        switch (billingResult.a) {
            case 0:
                if (list == null || list.isEmpty()) {
                    SubscriptionActivity.connectBilling(this.activity, true, null);
                    return;
                }
                boolean pending = false;
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseState() == 1) {
                        // Acknowledge purchases that have not been acknowledged yet
                        if (!purchase.isAcknowledged()) {
                            String token = purchase.getPurchaseToken();
                            if (token == null)
                                throw new IllegalArgumentException("Purchase token must be set");

                            w1.a_2 consumeParams = new w1.a_2();
                            consumeParams.a = token;
                            activity.billingClient.a(consumeParams, activity.purchaseListener);
                        }

                        String sku = purchase.getSku();
                        w1.b_2 listener = SubscriptionActivity.emptyAckListener;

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

                ScanDialogBuilder dialog = new ScanDialogBuilder(activity);
                dialog.showTitleRes(pending ? R.string.inApp_pending : R.string.inApp_thankYou);
                int message = pending ? R.string.dialog_inapp_desc_pending : R.string.inApp_applyChanges;
                dialog.contentView.findViewById(R.id.mMessage).setVisibility(View.VISIBLE);
                ((TextView) dialog.contentView.findViewById(R.id.mMessage)).setText(message);
                dialog.addPositiveButtonRes(android.R.string.ok, null);
                dialog.show();
                break;
            case 7:
                SubscriptionActivity.connectBilling(this.activity, true, null);
                break;
        }
    }
}

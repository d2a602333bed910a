/*
 * Handles the confirm button of the purchase-note dialog. It sets the "hint_cancel_sub" preference
 * to false so the note is skipped next time, then starts the purchase flow for the stored SKU.
 */
package app.listeners;

import android.content.DialogInterface;

import com.android.billingclient.api.SkuDetails;

public class CancelHintListener implements DialogInterface.OnClickListener {

    public final SkuDetailsListener listener;
    public final SkuDetails skuDetails;

    public CancelHintListener(SkuDetailsListener listener, SkuDetails skuDetails) {
        this.listener = listener;
        this.skuDetails = skuDetails;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.activity.prefs.putBoolean("hint_cancel_sub", false);
        listener.activity.launchPurchaseFlow(skuDetails);
    }
}

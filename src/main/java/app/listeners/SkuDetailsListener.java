/*
 * Fills the subscription screen from one SKU details query. For each returned SKU, it asks the
 * activity to update prices when that SKU is the user's current plan; otherwise it shows the SKU's
 * price and wires its buy button. Monthly and yearly buys go through confirmPurchase, which may
 * show a cancellation note first, and the yearly offer also drives the trial button. After the
 * loop it derives a yearly discount percentage from the two prices. A null or empty result instead
 * falls back to updatePrices with the query's SKU type.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.renneza.spywaredetector.R;
import com.renneza.spywaredetector.SubscriptionActivity;
import com.renneza.spywaredetector.activity.ActivityInApp;
import app.scan.service.ScanDialogBuilder;

import java.util.List;

/**
 * Each instance serves one query. The buy and trial listeners created here hold a reference to
 * this instance and reach the activity through it.
 */
public class SkuDetailsListener implements SkuDetailsResponseListener {

    public final ActivityInApp activity;
    /**
     * The user's current plan. The SKU matching it goes to updatePrices instead of getting a price
     * label and a buy button.
     */
    public final SubscriptionActivity.SubscriptionPlan plan;
    /**
     * Kept only for its SKU type, which is used when the response holds no details.
     */
    public final SkuDetailsParams query;

    public SkuDetailsListener(ActivityInApp activity, SubscriptionActivity.SubscriptionPlan plan, SkuDetailsParams query) {
        this.activity = activity;
        this.plan = plan;
        this.query = query;
    }

    /**
     * Shows a note about cancelling while "hint_cancel_sub" is unset or true. Its Buy button
     * clears that flag through CancelHintListener and starts the flow, so the note keeps appearing
     * until Buy is pressed once.
     */
    public static void confirmPurchase(final SkuDetailsListener listener, final SkuDetails skuDetails) {
        if (listener.activity.prefs.sharedPreferences.getBoolean("hint_cancel_sub", true)) {
            ScanDialogBuilder dialog = new ScanDialogBuilder(listener.activity);
            dialog.showTitle(listener.activity.getString(R.string.note));
            dialog.showMessage(listener.activity.getString(R.string.cancel_desc));
            dialog.addPositiveButtonRes(R.string.buy, new CancelHintListener(listener, skuDetails));
            dialog.addNegativeButtonRes(android.R.string.cancel, null);
            dialog.show();
        } else listener.activity.launchPurchaseFlow(skuDetails);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
        // A null or empty list, such as the result of a failed query, skips all labels and calls
        // updatePrices with the query's SKU type.
        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
            // Digits-only price strings that stay empty when a SKU is absent. Lifetime and the
            // subscriptions come from separate queries, so only the subscription response can fill
            // both strings and reach the discount step.
            String monthlySub = "", yearlySub = "";
            for (final SkuDetails details : skuDetailsList) {
                String sku = details.getSku();
                String price = details.getPrice();

                if (sku.equals("com.renneza.spywaredetector.sub.lifetime")) {
                    // For the current plan, updatePrices receives the SKU id; the other call sites
                    // pass a SKU type or an empty string.
                    if (plan == SubscriptionActivity.SubscriptionPlan.Lifetime)
                        activity.updatePrices(sku);
                    else {
                        TextView lifetimePrice = activity.findViewById(R.id.mLPrice);
                        lifetimePrice.setText(price);
                        lifetimePrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                        // The lifetime buy button launches the purchase flow directly, without the
                        // cancellation note that month and year use.
                        activity.findViewById(R.id.mBuySubL).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.launchPurchaseFlow(details);
                            }
                        });
                    }
                } else if (sku.equals("com.renneza.spywaredetector.sub.year")) {
                    // Keeps only digits and dots, so "$59.99" becomes "59.99".
                    yearlySub = price.replaceAll("[^\\d.]", "");
                    if (plan == SubscriptionActivity.SubscriptionPlan.Year)
                        activity.updatePrices(sku);
                    else {
                        TextView yearlyPrice = activity.findViewById(R.id.mYPrice);
                        yearlyPrice.setText(price);
                        yearlyPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        activity.findViewById(R.id.mBuySubY).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmPurchase(SkuDetailsListener.this, details);
                            }
                        });
                        // The trial button is visible while the "trial" preference is unset or
                        // true. PurchaseUpdateListener sets it to false after any recognised
                        // purchase.
                        activity.findViewById(R.id.trial).setVisibility(activity.prefs.sharedPreferences.getBoolean("trial", true) ? View.VISIBLE : View.GONE);
                        // The trial button buys the same yearly SKU after a trial note and never
                        // shows the cancellation note.
                        activity.findViewById(R.id.trial).setOnClickListener(new TrialButtonListener(SkuDetailsListener.this, details));
                    }
                } else if (sku.equals("com.renneza.spywaredetector.sub.month")) {
                    monthlySub = price.replaceAll("[^\\d.]", "");
                    if (plan == SubscriptionActivity.SubscriptionPlan.Month)
                        activity.updatePrices(sku);
                    else {
                        TextView monthlyPrice = activity.findViewById(R.id.mMPrice);
                        monthlyPrice.setText(price);
                        monthlyPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        activity.findViewById(R.id.mBuySubM).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmPurchase(SkuDetailsListener.this, details);
                            }
                        });
                    }
                }
            }

            // Parse failures are swallowed, for example a cleaned string such as "1.234.56". In
            // that case the discount labels are left untouched.
            try {
                if (!monthlySub.isEmpty() && !yearlySub.isEmpty()) {
                    double monthly = Double.parseDouble(monthlySub);
                    double yearly = Double.parseDouble(yearlySub);

                    // No yearly discount label is shown when the user already holds the yearly
                    // plan.
                    if (plan != SubscriptionActivity.SubscriptionPlan.Year) {
                        // Saving of the yearly plan compared to twelve monthly payments
                        TextView yearlyDiscount = activity.findViewById(R.id.mYDiscount);
                        double twelveMonths = (monthly * 12);
                        // Example: monthly 4.99 gives twelveMonths 59.88. With yearly 29.99,
                        // (59.88 - 29.99) * 100 / 59.88 ≈ 49.92, which rounds to 50 and shows as
                        // "- 50%". A yearly price above twelve monthly payments yields a negative
                        // value.
                        yearlyDiscount.setText("- " + (Math.round(((twelveMonths - yearly) * 100) / twelveMonths)) + "%");
                        yearlyDiscount.setVisibility(View.VISIBLE);
                    }

                    // The lifetime label shows fixed "unlimited" text rather than a computed
                    // figure. It still needs both subscription prices, only because it sits inside
                    // this check.
                    if (plan != SubscriptionActivity.SubscriptionPlan.Lifetime) {
                        TextView lifetimeDiscount = activity.findViewById(R.id.mLDiscount);
                        lifetimeDiscount.setText(activity.getString(R.string.unlimited));
                        lifetimeDiscount.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ignore) {
            }
        } else activity.updatePrices(query.getSkuType());
    }

    /**
     * Handles the trial button. It shows the trial note and launches the yearly purchase flow when
     * OK is pressed.
     */
    private static class TrialButtonListener implements View.OnClickListener {
        private final SkuDetailsListener listener;
        private final SkuDetails skuDetails;

        public TrialButtonListener(SkuDetailsListener listener, SkuDetails skuDetails) {
            this.listener = listener;
            this.skuDetails = skuDetails;
        }

        @Override
        public void onClick(View v) {
            ScanDialogBuilder dialog = new ScanDialogBuilder(listener.activity);
            dialog.showTitle(listener.activity.getString(R.string.note));
            dialog.showMessage(listener.activity.getString(R.string.trial_desc));
            dialog.addPositiveButtonRes(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.activity.launchPurchaseFlow(skuDetails);
                }
            });
            dialog.addNegativeButtonRes(android.R.string.cancel, null);
            dialog.show();
        }
    }
}

package com.renneza.spywaredetector.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.renneza.spywaredetector.R;
import com.renneza.spywaredetector.SubscriptionActivity;

import app.listeners.PurchaseUpdateListener;
import app.listeners.SkuDetailsListener;
import app.listeners.SkuQueryListener;
import app.scan.service.ActivityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import k4.h4_2;

import org.json.JSONException;
import org.json.JSONObject;

import w1.b_2;
import w1.g_2;
import w1.i_2;
import w1.m_2;
import w1.o_2;
import w1.r_2;
import w1.s_2;
import w1.v_2;

/**
 * Plan and purchase screen. When the Play Store is unavailable or a listed package is installed,
 * the Google section is hidden and billingClient stays null. onDestroy and querySkuDetails both
 * allow for that null.
 */
public class ActivityInApp extends SubscriptionActivity {
    public static final int NONE = 0;

    public com.android.billingclient.api.a_2 billingClient;

    /**
     * The title depends on the "manageMode" extra, which defaults to false and then shows the
     * premium title.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_inapp);
        Intent intent = getIntent();

        ActivityUtils.Toolbars.setupToolbar(this, getString(intent.getBooleanExtra("manageMode", false) ? R.string.settings_title_manage_subs : R.string.premium_new));
        boolean activated = Settings.isActivated(this);

        // The description shows only to non-subscribers. google_subs shows only when subscribed
        // and not activated, and the block below can hide it again.
        findViewById(R.id.in_app_desc).setVisibility(subscribed ? View.GONE : View.VISIBLE);
        findViewById(R.id.google_subs).setVisibility(subscribed && !activated ? View.VISIBLE : View.GONE);
        // Any failure reading the stored plan hides google_subs, even if the line above showed it.
        // This includes an empty stored value, which Gson turns into no plan and requireNonNull
        // rejects.
        try {
            String json = this.storage.preferences.getString("subscription", "");
            SubscriptionPlan plan = new Gson().fromJson(json, SubscriptionPlan.class);
            Objects.requireNonNull(plan);
            ((TextView) findViewById(R.id.current_sub)).setText(getString(plan.getReadable()));
        } catch (Exception ignored) {
            findViewById(R.id.google_subs).setVisibility(View.GONE);
        }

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
            // This returns before any billing client exists, so billingClient stays null for the
            // life of this activity.
            if (luckyPatcher) {
                findViewById(R.id.google).setVisibility(View.GONE);
                return;
            }
            PurchaseUpdateListener purchaseUpdateListener = new PurchaseUpdateListener(this);
            com.android.billingclient.api.b_2 client = new com.android.billingclient.api.b_2(null, this, purchaseUpdateListener);
            // The field is set before e(...) runs, so code reaching billingClient through the
            // activity during that call finds the client.
            billingClient = client;
            client.e(new SkuQueryListener(this));
        } else {
            findViewById(R.id.google).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown swallows every Throwable from b(), so closing the screen never fails on
        // billing. Nothing runs when setup was skipped.
        try {
            if (billingClient != null) billingClient.b();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Does nothing when the activity has no client. Otherwise every outcome reaches listener.b
     * with a result and a null list, except an empty SKU id, which throws. params.a holds the SKU
     * type and params.b the SKU list.
     */
    public static void querySkuDetails(ActivityInApp activity, g_2 params, SubscriptionPlan plan) {
        com.android.billingclient.api.a_2 client = activity.billingClient;
        if (client != null) {
            SkuDetailsListener listener = new SkuDetailsListener(activity, plan, params);
            com.android.billingclient.api.b_2 clientImpl = (com.android.billingclient.api.b_2) client;
            // While d() is false, no query is made and the listener gets o_2.l.
            if (!clientImpl.d()) {
                listener.b(o_2.l, null);
            } else {
                String skuType = params.a;
                List<String> skus = params.b;
                // An empty type gives o_2.f. A null list gives o_2.e. An empty but non-null list
                // still goes on to the query, with no items.
                if (TextUtils.isEmpty(skuType)) {
                    h4.a_2.b("BillingClient", "Please fix the input params. SKU type can't be empty.");
                    listener.b(o_2.f, null);
                } else if (skus != null) {
                    ArrayList<r_2> skuList = new ArrayList<>();
                    for (String skuId : skus) {
                        if (TextUtils.isEmpty(skuId)) {
                            // One empty id rejects the whole request before anything is scheduled.
                            throw new IllegalArgumentException("SKU must be set.");
                        }
                        skuList.add(new r_2(skuId));
                    }
                    // The query gets a 30000 ms limit, with m_2 wrapping the listener. A null
                    // Future means nothing was scheduled, and the listener then gets
                    // clientImpl.f().
                    if ((Future) clientImpl.i(new h4_2(clientImpl, skuType, skuList, listener), 30000L, new m_2(listener)) == null) {
                        listener.b(clientImpl.f(), null);
                    }
                } else {
                    h4.a_2.b("BillingClient",
                            "Please fix the input params. The list of SKUs can't be empty - set SKU list or SkuWithOffer list.");
                    listener.b(o_2.e, null);
                }
            }
        }
    }

    /**
     * Error fallback for the price rows. An empty sku resets all three rows. "subs" resets both
     * year and month, and "inapp" resets lifetime. An unknown sku changes nothing.
     */
    public void updatePrices(String sku) {
        SubscriptionPlan subscriptionPlan = SubscriptionActivity.getSubscription(this);
        if (sku.isEmpty() || sku.equals("com.renneza.spywaredetector.sub.lifetime") || sku.equals("inapp")) {
            TextView mLPrice = findViewById(R.id.mLPrice);
            // A row reads "already owned" only when the stored plan matches it, and the error text
            // otherwise, including when no plan is stored. Its buy click is removed either way.
            mLPrice.setText(subscriptionPlan == SubscriptionPlan.Lifetime ? R.string.already_owned : R.string.error_occurred);
            mLPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            findViewById(R.id.mBuySubL).setOnClickListener(null);
        }
        if (sku.isEmpty() || sku.equals("com.renneza.spywaredetector.sub.year") || sku.equals("subs")) {
            TextView mYPrice = findViewById(R.id.mYPrice);
            mYPrice.setText(subscriptionPlan == SubscriptionPlan.Year ? R.string.already_owned : R.string.error_occurred);
            mYPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            findViewById(R.id.mBuySubY).setOnClickListener(null);
            // Only the yearly row carries the trial notice, so only its reset hides it.
            findViewById(R.id.trial).setVisibility(View.GONE);
        }
        if (sku.isEmpty() || sku.equals("com.renneza.spywaredetector.sub.month") || sku.equals("subs")) {
            TextView mMPrice = findViewById(R.id.mMPrice);
            mMPrice.setText(subscriptionPlan == SubscriptionPlan.Month ? R.string.already_owned : R.string.error_occurred);
            mMPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            findViewById(R.id.mBuySubM).setOnClickListener(null);
        }
    }

    public final b_2 purchaseListener = new b_2() {

        @Override
        public void a(w1.e_2 billingResult) {
            // The result is ignored
        }
    };

    /**
     * Always called with one SkuDetails. It needs billingClient set, since d() is called on it;
     * calling after onCreate returned early throws NullPointerException. Every branch assigns
     * billingResult, and a code of 7 then triggers connectBilling(this, false, null). Failures
     * before a request is sent are reported through ((s_2) billingClient2.d.n).a.a(result, null).
     */
    public void launchPurchaseFlow(SkuDetails details) {
        ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
        skuDetailsList.add(details);

        if (skuDetailsList.isEmpty()) {
            throw new IllegalArgumentException("SkuDetails must be provided.");
        }
        int n = skuDetailsList.size();
        for (int i = 0; i < n; i++) {
            SkuDetails skuDetails = skuDetailsList.get(i);
            if (skuDetails == null) {
                throw new IllegalArgumentException("SKU cannot be null.");
            }
        }
        if (skuDetailsList.size() > 1) {
            SkuDetails oldSkuDetails = skuDetailsList.get(0);
            String skuType = oldSkuDetails.b();
            n = skuDetailsList.size();
            for (int i = 0; i < n; i++) {
                SkuDetails newSkuDetails = skuDetailsList.get(i);
                if (!skuType.equals("play_pass_subs") && !newSkuDetails.b().equals("play_pass_subs")) {
                    if (!skuType.equals(newSkuDetails.b())) {
                        throw new IllegalArgumentException("SKUs should have the same type.");
                    }
                }
            }
            String packageName = oldSkuDetails.c();
            n = skuDetailsList.size();
            for (int i = 0; i < n; i++) {
                SkuDetails newSkuDetails = skuDetailsList.get(i);
                if (!skuType.equals("play_pass_subs") && !newSkuDetails.b().equals("play_pass_subs")) {
                    if (!packageName.equals(newSkuDetails.c())) {
                        throw new IllegalArgumentException("All SKUs must have the same package name.");
                    }
                }
            }
        }
        w1.d_2 params = new w1.d_2();
        // params.a is true when the SKU has a non-empty c(). On its own this counts as an extra
        // buy-intent parameter below, and so requires k.
        params.a = !skuDetailsList.get(0).c().isEmpty();
        // Leaving these null or zero keeps the matching optional keys out of the request bundle.
        params.b = null;
        params.e = null;
        params.c = null;
        params.d = null;
        params.g = skuDetailsList;
        params.h = false;
        params.f = 0;
        com.android.billingclient.api.b_2 billingClient2 = (com.android.billingclient.api.b_2) this.billingClient;
        w1.e_2 billingResult;

        boolean z = false;
        if (!billingClient2.d()) {
            billingResult = o_2.l;
            ((s_2) billingClient2.d.n).a.a(billingResult, null);
        } else {
            ArrayList<SkuDetails> skuDetailsList2 = new ArrayList<>(params.g);
            SkuDetails skuDetails = (SkuDetails) skuDetailsList2.get(0);
            String str = skuDetails.b();
            // A "subs" item needs h. Otherwise the result is o_2.n and no request is sent.
            if (str.equals("subs") && !billingClient2.h) {
                h4.a_2.b("BillingClient", "Current client doesn't support subscriptions.");
                billingResult = o_2.n;
                ((s_2) billingClient2.d.n).a.a(billingResult, null);
            } else {
                final String oldSkusStr = params.c;
                if (oldSkusStr != null && !billingClient2.i) {
                    h4.a_2.b("BillingClient", "Current client doesn't support subscriptions update.");
                    billingResult = o_2.o;
                    ((s_2) billingClient2.d.n).a.a(billingResult, null);
                } else {
                    boolean in_app_vsn = params.h;
                    // z is set when any extra parameter is present. With the values set above,
                    // only params.a can set it.
                    if ((in_app_vsn || params.b != null) || params.e != null || params.f != 0 || params.a) {
                        z = true;
                    }
                    if (z && !billingClient2.k) {
                        h4.a_2.b("BillingClient", "Current client doesn't support extra params for buy intent.");
                        billingResult = o_2.g;
                        ((s_2) billingClient2.d.n).a.a(billingResult, null);
                    } else if (skuDetailsList2.size() > 1 && !billingClient2.p) {
                        h4.a_2.b("BillingClient", "Current client doesn't support multi-item purchases.");
                        billingResult = o_2.p;
                        ((s_2) billingClient2.d.n).a.a(billingResult, null);
                    } else {
                        // The joined text is used only in log lines. For example, two items A and
                        // B give "A, B".
                        String sku = "";
                        for (int i = 0; i < skuDetailsList2.size(); ++i) {
                            String ch = String.valueOf(sku);
                            String ch2 = String.valueOf(skuDetailsList2.get(i));
                            StringBuilder sb = new StringBuilder(ch.length() + ch2.length());
                            sb.append(ch);
                            sb.append(ch2);
                            sku = sb.toString();
                            if (i < skuDetailsList2.size() - 1) {
                                StringBuilder sb2 = new StringBuilder(String.valueOf(sku).length() + 2);
                                sb2.append(sku);
                                sb2.append(", ");
                                sku = sb2.toString();
                            }
                        }
                        StringBuilder sb3 = new StringBuilder(String.valueOf(sku).length() + 41 + str.length());
                        sb3.append("Constructing buy intent for ");
                        sb3.append(sku);
                        sb3.append(", item type: ");
                        sb3.append(str);
                        h4.a_2.a("BillingClient", sb3.toString());
                        // When k is false, the older request built by i_2 runs. The replacement
                        // form is used only when params.c is set.
                        if (!billingClient2.k) {
                            Future future = oldSkusStr != null ? billingClient2.i(new i_2(billingClient2, params, skuDetails), 5000L, (Runnable) null) : billingClient2.i(new i_2(billingClient2, skuDetails, str), 5000L, (Runnable) null);
                            try {
                                // Scheduling and waiting each allow 5000 ms. A timeout or
                                // cancellation gives o_2.m, and any other exception gives o_2.l.
                                Bundle bundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                int billingResponseCode = h4.a_2.d(bundle, "BillingClient");
                                h4.a_2.e(bundle, "BillingClient");
                                // Code 0 starts ProxyBillingActivity with the returned BUY_INTENT
                                // and yields o_2.k. Any other code is wrapped in a new e_2 and
                                // passed to h().
                                if (billingResponseCode == 0) {
                                    final Intent intent = new Intent(this, ProxyBillingActivity.class);
                                    intent.putExtra("BUY_INTENT", (PendingIntent) bundle.getParcelable("BUY_INTENT"));
                                    startActivity(intent);
                                    billingResult = o_2.k;
                                } else {
                                    StringBuilder sb4 = new StringBuilder(52);
                                    sb4.append("Unable to buy item, Error response code: ");
                                    sb4.append(billingResponseCode);
                                    h4.a_2.b("BillingClient", sb4.toString());
                                    billingResult = new w1.e_2();
                                    billingResult.a = billingResponseCode;
                                    billingClient2.h(billingResult);
                                }
                            } catch (final TimeoutException | CancellationException unused) {
                                StringBuilder sb5 = new StringBuilder(String.valueOf(sku).length() + 68);
                                sb5.append("Time out while launching billing flow: ; for sku: ");
                                sb5.append(sku);
                                sb5.append("; try to reconnect");
                                h4.a_2.b("BillingClient", sb5.toString());
                                billingResult = o_2.m;
                                ((s_2) billingClient2.d.n).a.a(billingResult, null);
                            } catch (Exception unused2) {
                                StringBuilder sb6 = new StringBuilder(String.valueOf(sku).length() + 69);
                                sb6.append("Exception while launching billing flow: ; for sku: ");
                                sb6.append(sku);
                                sb6.append("; try to reconnect");
                                h4.a_2.b("BillingClient", sb6.toString());
                                billingResult = o_2.l;
                                ((s_2) billingClient2.d.n).a.a(billingResult, null);
                            }
                        } else {
                            // The labeled block lets a missing offer-token capability leave early
                            // with o_2.h, before anything is scheduled.
                            buyIntent:
                            {
                                boolean isNV21Vsn = false;
                                boolean skuOfferIdTokenVsn = false;

                                boolean skuOfferTypeVsn = false;
                                String accountIdStr = billingClient2.b;
                                Bundle bundle2 = new Bundle();
                                // The "playBillingLibraryVersion" value is taken from
                                // billingClient2.b.
                                bundle2.putString("playBillingLibraryVersion", accountIdStr);
                                int prorationMode = params.f;
                                if (prorationMode != 0) {
                                    bundle2.putInt("prorationMode", prorationMode);
                                }
                                if (!TextUtils.isEmpty(params.b)) {
                                    bundle2.putString("accountId", params.b);
                                }
                                if (!TextUtils.isEmpty(params.e)) {
                                    bundle2.putString("obfuscatedProfileId", params.e);
                                }
                                if (params.h) {
                                    bundle2.putBoolean("vr", true);
                                }
                                final String oldSkus = params.c;
                                if (!TextUtils.isEmpty(oldSkus)) {
                                    bundle2.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(oldSkus)));
                                }
                                if (!TextUtils.isEmpty(params.d)) {
                                    bundle2.putString("oldSkuPurchaseToken", params.d);
                                }
                                // These three checks test null, so their keys are never added.
                                if (!TextUtils.isEmpty((CharSequence) null)) {
                                    bundle2.putString("oldSkuPurchaseId", null);
                                }
                                if (!TextUtils.isEmpty((CharSequence) null)) {
                                    bundle2.putString("paymentsPurchaseParams", null);
                                }
                                if (billingClient2.l && billingClient2.q) {
                                    // Pending purchases are flagged only when both l and q are
                                    // set.
                                    bundle2.putBoolean("enablePendingPurchases", true);
                                }
                                // The three offer lists stay index-aligned with skuDetailsList2.
                                // Each SKU adds one entry to each, even when empty. Only
                                // skuDetailsTokens skips empty values.
                                final ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                ArrayList<String> skuOfferIdTokenList = new ArrayList<>();
                                ArrayList<String> skuOfferIdList = new ArrayList<>();
                                ArrayList<Integer> skuOfferTypes = new ArrayList<>();

                                int count = skuDetailsList2.size();
                                for (int i = 0; i < count; i++) {
                                    SkuDetails skuDetails1 = (SkuDetails) skuDetailsList2.get(i);
                                    if (!skuDetails1.b.optString("skuDetailsToken").isEmpty()) {
                                        skuDetailsTokens.add(skuDetails1.b.optString("skuDetailsToken"));
                                    }
                                    String offerIdToken = skuDetails1.a;
                                    String offerToken;
                                    // If a is not valid JSON, that SKU's offer token is an empty
                                    // string.
                                    try {
                                        JSONObject jsonSD = new JSONObject(offerIdToken);
                                        offerToken = jsonSD.optString("offer_id_token");
                                    } catch (JSONException unused3) {
                                        offerToken = "";
                                    }
                                    String offerId = skuDetails1.b.optString("offer_id");
                                    int offerIdType = skuDetails1.b.optInt("offer_type");
                                    skuOfferIdTokenList.add(offerToken);
                                    // Each flag records whether any SKU had a non-empty or
                                    // non-zero value. A list is sent only then; for example,
                                    // offer_id "" and offer_type 0 on every SKU send neither list.
                                    skuOfferIdTokenVsn |= !TextUtils.isEmpty(offerToken);

                                    skuOfferIdList.add(offerId);
                                    isNV21Vsn |= !TextUtils.isEmpty(offerId);
                                    skuOfferTypes.add(offerIdType);
                                    skuOfferTypeVsn |= offerIdType != 0;
                                }
                                if (!skuDetailsTokens.isEmpty()) {
                                    bundle2.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                }
                                if (skuOfferIdTokenVsn) {
                                    // Offer tokens require n. Without it the result is o_2.h and
                                    // no request is sent.
                                    if (billingClient2.n) {
                                        bundle2.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", skuOfferIdTokenList);
                                    } else {
                                        billingResult = o_2.h;
                                        ((s_2) billingClient2.d.n).a.a(billingResult, null);
                                        break buyIntent;
                                    }
                                }
                                if (isNV21Vsn) {
                                    bundle2.putStringArrayList("SKU_OFFER_ID_LIST", skuOfferIdList);
                                }
                                if (skuOfferTypeVsn) {
                                    bundle2.putIntegerArrayList("SKU_OFFER_TYPE_LIST", skuOfferTypes);
                                }
                                boolean verifyReplacementMode = false;
                                // A non-empty c() sends "skuPackageName" and, together with o,
                                // selects version 15 below.
                                if (!TextUtils.isEmpty(skuDetails.c())) {
                                    bundle2.putString("skuPackageName", skuDetails.c());
                                    verifyReplacementMode = true;
                                }
                                if (!TextUtils.isEmpty((CharSequence) null)) {
                                    bundle2.putString("accountName", null);
                                }
                                // Extra SKUs are sent as parallel id and type lists starting from
                                // the second item; the first goes to v_2 directly.
                                if (skuDetailsList2.size() > 1) {
                                    ArrayList<String> additionalSkusList = new ArrayList<>(skuDetailsList2.size() - 1);
                                    final ArrayList<String> additionalSkuTypesList = new ArrayList<>(skuDetailsList2.size() - 1);
                                    for (int i = 1; i < skuDetailsList2.size(); ++i) {
                                        additionalSkusList.add(skuDetailsList2.get(i).a());
                                        additionalSkuTypesList.add(skuDetailsList2.get(i).b());
                                    }
                                    bundle2.putStringArrayList("additionalSkus", additionalSkusList);
                                    bundle2.putStringArrayList("additionalSkuTypes", additionalSkuTypesList);
                                }

                                // "PROXY_PACKAGE" is read from this activity's own intent. When it
                                // is set, its versionName is sent, or the text "package not found"
                                // when it is not installed.
                                if (!TextUtils.isEmpty(getIntent().getStringExtra("PROXY_PACKAGE"))) {
                                    String extraProxyPkg = getIntent().getStringExtra("PROXY_PACKAGE");
                                    bundle2.putString("proxyPackage", extraProxyPkg);
                                    try {
                                        PackageInfo packageInfo = billingClient2.e.getPackageManager().getPackageInfo(extraProxyPkg, 0);
                                        bundle2.putString("proxyPackageVersion", packageInfo.versionName);
                                    } catch (PackageManager.NameNotFoundException ignored) {
                                        bundle2.putString("proxyPackageVersion", "package not found");
                                    }
                                }

                                int bVsc2;
                                // Version order: 15 when o and a package name are present, else 9
                                // when l, else 7 when params.h, else 6.
                                if (!(billingClient2.o && verifyReplacementMode)) {
                                    if (billingClient2.l) {
                                        bVsc2 = 9;
                                    } else if (params.h) {
                                        bVsc2 = 7;
                                    } else {
                                        bVsc2 = 6;
                                    }
                                } else {
                                    bVsc2 = 15;
                                }
                                final int buyIntentVersion = bVsc2;

                                String finalSkuType = str;
                                final Future future;
                                // The request gets the chosen version, the first SkuDetails, its
                                // type, the params and the bundle.
                                future = billingClient2.i(new v_2(billingClient2, buyIntentVersion, skuDetails, finalSkuType, params, bundle2), 5000L, (Runnable) null);
                                try {
                                    // The wait here matches the older path, with the same outcomes
                                    // for code 0, other codes, timeout and other exceptions.
                                    Bundle bundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                    int responseCode = h4.a_2.d(bundle, "BillingClient");
                                    h4.a_2.e(bundle, "BillingClient");
                                    if (responseCode == 0) {
                                        final Intent intent = new Intent(this, ProxyBillingActivity.class);
                                        intent.putExtra("BUY_INTENT", (PendingIntent) bundle.getParcelable("BUY_INTENT"));
                                        startActivity(intent);
                                        billingResult = o_2.k;
                                    } else {
                                        StringBuilder sb4 = new StringBuilder(52);
                                        sb4.append("Unable to buy item, Error response code: ");
                                        sb4.append(responseCode);
                                        h4.a_2.b("BillingClient", sb4.toString());
                                        billingResult = new w1.e_2();
                                        billingResult.a = responseCode;
                                        billingClient2.h(billingResult);
                                    }
                                } catch (final TimeoutException | CancellationException unused) {
                                    StringBuilder sb5 = new StringBuilder(String.valueOf(sku).length() + 68);
                                    sb5.append("Time out while launching billing flow: ; for sku: ");
                                    sb5.append(sku);
                                    sb5.append("; try to reconnect");
                                    h4.a_2.b("BillingClient", sb5.toString());
                                    billingResult = o_2.m;
                                    ((s_2) billingClient2.d.n).a.a(billingResult, null);
                                } catch (Exception unused2) {
                                    StringBuilder sb6 = new StringBuilder(String.valueOf(sku).length() + 69);
                                    sb6.append("Exception while launching billing flow: ; for sku: ");
                                    sb6.append(sku);
                                    sb6.append("; try to reconnect");
                                    h4.a_2.b("BillingClient", sb6.toString());
                                    billingResult = o_2.l;
                                    ((s_2) billingClient2.d.n).a.a(billingResult, null);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Response code 7: the item is already owned
        if (billingResult.a == 7)
            connectBilling(ActivityInApp.this, false, null);
    }
}

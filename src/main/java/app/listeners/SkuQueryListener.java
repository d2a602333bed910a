package app.listeners;

import com.renneza.spywaredetector.SubscriptionActivity;
import com.renneza.spywaredetector.activity.ActivityInApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SkuQueryListener implements w1.c_2 {

    public final ActivityInApp activity;

    public SkuQueryListener(ActivityInApp activity) {
        this.activity = activity;
    }

    @Override
    public void a(w1.e_2 result) {
        if (result.a == 0) {
            final SubscriptionActivity.SubscriptionPlan plan = SubscriptionActivity.getSubscription(activity);
            w1.b_2 listener = SubscriptionActivity.emptyAckListener;

            List<String> inAppSkus = Collections.singletonList("com.renneza.spywaredetector.sub.lifetime");
            ArrayList<String> inAppList = new ArrayList<>(inAppSkus);
            w1.g_2 inAppParams = new w1.g_2();
            inAppParams.a = "inapp";
            inAppParams.b = inAppList;
            ActivityInApp.querySkuDetails(activity, inAppParams, plan);

            List<String> subsSkus = Arrays.asList("com.renneza.spywaredetector.sub.month",
                    "com.renneza.spywaredetector.sub.year");
            ArrayList<String> subsList = new ArrayList<>(subsSkus);
            w1.g_2 subsParams = new w1.g_2();
            subsParams.a = "subs";
            subsParams.b = subsList;
            ActivityInApp.querySkuDetails(activity, subsParams, plan);
        } else activity.updatePrices("");
    }

    @Override
    public void b() {
    }
}

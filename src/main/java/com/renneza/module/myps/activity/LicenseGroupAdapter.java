/*
 * Fills one card per license with a 1-based number, edition name, short key, expiry text and
 * activation summary. Each card also gets a nested list of that license's activations.
 * onCreateViewHolder inflates the card, and LicenseGroupViewHolder looks up its views once, so
 * onBindViewHolder only reads them from fields. The license list is kept by reference, so its size
 * drives getItemCount directly.
 */
package com.renneza.module.myps.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renneza.spywaredetector.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.license.License;

import app.brivotra.ui.ActivationAdapter;
import app.brivotra.ui.ListItemClickListener;

public class LicenseGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final LayoutInflater inflater;
    /**
     * Held as passed in, so adding or removing entries needs a matching notify call before the
     * list redraws.
     */
    public final ArrayList<License> licenses;
    public final LicensePagerAdapter.LicenseClickListener listener;

    public LicenseGroupAdapter(Context context, ArrayList<License> licenses, LicensePagerAdapter.LicenseClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.licenses = licenses;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return licenses.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LicenseGroupViewHolder viewHolder = (LicenseGroupViewHolder) holder;
        final License license = licenses.get(position);
        // The label number is position + 1, so the first card reads as number 1.
        viewHolder.numberText.setText(String.format(context.getString(R.string.myps_license_nr), position + 1));

        try {
            // When getEdition() returns null, getName() throws and the catch hides the whole
            // version row instead of showing a blank name.
            viewHolder.versionText.setText(license.getEdition().getName());
        } catch (NullPointerException ignored) {
            viewHolder.versionArea.setVisibility(View.GONE);
        }
        viewHolder.licenseText.setText(license.getShortKey());

        // The nested adapter is created only on a holder's first bind; a recycled holder keeps the
        // layout manager, adapter and activations it got then.
        if (viewHolder.recyclerView.getAdapter() == null) {
            viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
            ActivationAdapter adapter = new ActivationAdapter(context, license.getActivations(), new ListItemClickListener(this, position));
            viewHolder.recyclerView.setAdapter(adapter);
        }

        // A duration of zero takes the never-expires text, and no date is parsed.
        if (license.getDuration() == 0) viewHolder.expirationText.setText(context.getString(R.string.myps_never));
        else {
            SimpleDateFormat targetFormat = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
            // Expiry strings must match this pattern with no time zone; other text makes parse
            // throw, and the empty catch then leaves the expiry text as it was.
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            try {
                if (license.getExpireDate() == null) {
                    // With no expiry date, the card says expired only when the license has no
                    // activations; otherwise the text is not set here.
                    if (license.getActivations().isEmpty()) viewHolder.expirationText.setText(context.getString(R.string.myps_expired));
                } else {
                    Date date = originalFormat.parse(license.getExpireDate());
                    long millis = date.getTime();
                    long nowMillis = new Date().getTime();

                    // The formatted date is written first and replaced by the expired label once
                    // the current time has reached it, so an expiry equal to now already counts as
                    // expired.
                    viewHolder.expirationText.setText(targetFormat.format(millis));
                    if (nowMillis >= millis) viewHolder.expirationText.setText(context.getString(R.string.myps_expired));
                }
            } catch (Exception ignored) {
            }
        }

        // The format string gets the activation count first and the license's key value second, in
        // that argument order.
        viewHolder.activationsText.setText(String.format(context.getString(R.string.myps_activations), license.getActivations().size(), license.getKeyValue()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.myps_adapter_license_group, parent, false);
        return new LicenseGroupViewHolder(view);
    }

    public static class LicenseGroupViewHolder extends RecyclerView.ViewHolder {
        public final TextView numberText, versionText, expirationText, licenseText, activationsText;
        public final LinearLayout versionArea;
        public final RecyclerView recyclerView;

        LicenseGroupViewHolder(View view) {
            super(view);
            numberText = view.findViewById(R.id.number);
            versionText = view.findViewById(R.id.version);
            versionArea = view.findViewById(R.id.versionArea);
            expirationText = view.findViewById(R.id.expiration);
            licenseText = view.findViewById(R.id.license);
            activationsText = view.findViewById(R.id.activations);
            recyclerView = view.findViewById(R.id.recyclerview);
        }
    }
}

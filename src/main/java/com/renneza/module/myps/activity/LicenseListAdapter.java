/*
 * Shows one row per group of licenses, taking the icon and title from the first license in each
 * group and the group's size for the subtitle. The groups arrive as any Collection and are copied
 * once into an indexable list. Each bind wires the row's clickable area to a MultiActionClick for
 * that group, and first or last rows get extra top or bottom margin.
 */
package com.renneza.module.myps.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renneza.spywaredetector.R;

import java.util.ArrayList;
import java.util.Collection;

import app.brivotra.ui.MultiActionClick;

import app.license.License;

import app.scan.service.ActivityUtils.DialogUtil;

public class LicenseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public LayoutInflater inflater;
    public final LicensePagerAdapter.LicenseClickListener listener;
    public final ArrayList<ArrayList<License>> groups;

    public LicenseListAdapter(Context context, Collection<ArrayList<License>> groups, LicensePagerAdapter.LicenseClickListener listener) {
        this.context = context;
        this.listener = listener;
        // If LayoutInflater.from throws a NullPointerException, the inflater is fetched from the
        // context's system service instead.
        try {
            this.inflater = LayoutInflater.from(context);
        } catch (NullPointerException ignored) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // The copy fixes order and content at construction, so later changes to the passed
        // collection do not reach this adapter.
        this.groups = new ArrayList<>(groups);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LicenseViewHolder viewHolder = (LicenseViewHolder) holder;

        ArrayList<License> licenses = groups.get(position);

        // Load the product icon into the icon view, falling back to the default app icon
        // Every group must hold at least one license; an empty group makes get(0) throw.
        String iconUrl = licenses.get(0).getProduct().getImageUrl();
        // Glide shows the stock app icon as placeholder while the URL loads.
        Glide.with(context).load(iconUrl).placeholder(android.R.drawable.sym_def_app_icon).into(viewHolder.iconView);

        viewHolder.titleView.setText(licenses.get(0).getProduct().getTitle());
        viewHolder.subtitleView.setText(String.format(context.getString(R.string.myps_licenses_total), licenses.size()));
        // A new click handler is made on every bind, so a recycled row acts on the group it now
        // shows.
        viewHolder.clickableArea.setOnClickListener(new MultiActionClick(this, licenses));

        View itemView = viewHolder.itemView;
        // Only the first row gets 10 dp above and only the last 10 dp below; with one group both
        // apply, and with three groups the middle row gets neither.
        int top = position == 0 ? DialogUtil.dpToPx(context, 10.0) : 0;
        int bottom = position == getItemCount() - 1 ? DialogUtil.dpToPx(context, 10.0) : 0;
        // Fresh params are set on every bind, so a recycled row does not keep margins from its
        // previous position.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, top, 0, bottom);
        itemView.setLayoutParams(params);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.myps_adapter_licenses, parent, false);
        return new LicenseViewHolder(view);
    }

    public static class LicenseViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final TextView titleView, subtitleView;
        public final LinearLayout clickableArea;

        LicenseViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.icon);
            titleView = view.findViewById(R.id.title);
            subtitleView = view.findViewById(R.id.subtitle);
            clickableArea = view.findViewById(R.id.clickable);
        }
    }
}

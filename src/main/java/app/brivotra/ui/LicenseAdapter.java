/*
 * Lists licenses in a RecyclerView with each row showing the license's short key. Tapping a row
 * opens a MultiActionClick in mode 0, which asks the user to confirm activating that key. Spacing
 * is computed once in the constructor, and each bind sets the row's margins so that the list has
 * wider gaps at its ends than between rows.
 */
package app.brivotra.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renneza.spywaredetector.R;

import app.license.License;
import app.brivotra.callback.LicenseListener;
import app.scan.service.ActivityUtils.DialogUtil;

import java.util.ArrayList;

public class LicenseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    public final LayoutInflater inflater;
    public final ArrayList<License> licenses;
    public final LicenseListener listener;
    /**
     * Pixel value from DialogUtil.dpToPx for 6 dp, used between rows.
     */
    public final int innerSpacing;
    /**
     * Pixel value for 20 dp, used above the first row and below the last.
     */
    public final int outerSpacing;

    public LicenseAdapter(Context context, ArrayList<License> licenses, LicenseListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.licenses = licenses;
        // Read by ActivationConfirmClick, which casts it to MYPSActivate.
        this.listener = listener;

        this.innerSpacing = DialogUtil.dpToPx(context, 6.0);
        this.outerSpacing = DialogUtil.dpToPx(context, 20.0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LicenseHolder(inflater.inflate(R.layout.myps_adapter_license, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final LicenseHolder viewHolder = (LicenseHolder) holder;
        final License license = licenses.get(position);

        viewHolder.licenseName.setText(license.getShortKey());

        // A fresh listener is made on each bind so that it carries the license at this position.
        viewHolder.itemView.setOnClickListener(new MultiActionClick(this, license));

        // The first and last items get the larger outer margin
        int top = position == 0 ? outerSpacing : innerSpacing;
        // Example with 3 rows: row 0 gets top 20 dp and bottom 6 dp, row 1 gets 6 and 6, and row 2
        // gets 6 and 20; a single row gets 20 on both sides.
        int bottom = position == getItemCount() - 1 ? outerSpacing : innerSpacing;

        // New layout params are set on every bind, replacing any margins a recycled view had from
        // its earlier position.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, top, 0, bottom);
        viewHolder.itemView.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return licenses.size();
    }

    public static class LicenseHolder extends RecyclerView.ViewHolder {

        public final TextView licenseName;

        public LicenseHolder(View itemView) {
            super(itemView);
            this.licenseName = itemView.findViewById(R.id.license);
        }
    }
}

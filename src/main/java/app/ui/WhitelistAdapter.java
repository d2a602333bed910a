/*
 * Lists whitelisted package names, showing each app's icon, label and package name from
 * PackageManager. A package that is not installed shows just its name with the default activity
 * icon. The cross on a row removes that package from this list and from the DeviceStatus
 * whitelist, then updates the host's empty view. The listener, when set, must be an
 * ActivityWhitelist, since the click handler casts it.
 */
package app.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.renneza.spywaredetector.DeviceStatus;
import com.renneza.spywaredetector.R;
import com.renneza.spywaredetector.activity.ActivityWhitelist;

import app.scan.service.ActivityUtils;

import java.util.ArrayList;

public class WhitelistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public ArrayList<String> items;
    public PackageManager packageManager;
    public LayoutInflater inflater;
    public WhitelistListener listener;

    public WhitelistAdapter(Context context, ArrayList<String> items, WhitelistListener listener) {
        this.context = context;
        this.items = items;
        this.packageManager = context.getPackageManager();
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WhitelistViewHolder(inflater.inflate(R.layout.adapter_whitelist, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        WhitelistViewHolder viewHolder = (WhitelistViewHolder) holder;
        final String packageName = items.get(position);

        // Padding is set on every bind because holders are reused: 10dp on top for the first row
        // and 40dp at the bottom for the last.
        holder.itemView.setPadding(0, position == 0 ? ActivityUtils.dp(context, 10) : 0, 0, position == getItemCount() - 1 ? ActivityUtils.dp(context, 40) : 0);
        try {
            // NameNotFoundException means the package is not installed. Its row still appears,
            // labelled with the raw name and with the package line hidden.
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            viewHolder.icon.setImageDrawable(packageManager.getApplicationIcon(packageName));
            viewHolder.label.setText(packageManager.getApplicationLabel(info));
            viewHolder.packageText.setText(packageName);
            viewHolder.packageText.setVisibility(View.VISIBLE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            viewHolder.label.setText(packageName);
            viewHolder.icon.setImageDrawable(packageManager.getDefaultActivityIcon());
            viewHolder.packageText.setVisibility(View.GONE);
        }
        // The position is read when tapped, not when bound, so rows removed since binding are
        // accounted for.
        viewHolder.cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getAdapterPosition is -1 when the row has no position. remove(-1) then
                    // throws IndexOutOfBoundsException, which is caught, so the tap does nothing.
                    items.remove(holder.getAdapterPosition());
                    notifyItemRangeRemoved(holder.getAdapterPosition(), 1);
                    // The rows left are rebound, so the new first and last get their padding.
                    notifyItemRangeChanged(0, items.size());
                    if (listener != null) {
                        ActivityWhitelist whitelist = (ActivityWhitelist) listener;
                        // The activity's apps list is this same list; its empty view follows apps.
                        whitelist.apps.remove(packageName);
                        // Removes the package from the stored whitelist held by DeviceStatus.
                        DeviceStatus.instance.removeFromWhitelist(packageName);
                        whitelist.findViewById(R.id.mEmpty).setVisibility(whitelist.apps.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                } catch (IndexOutOfBoundsException ignored) {
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * An empty marker type; the click handler casts it to ActivityWhitelist.
     */
    public interface WhitelistListener {
    }

    /**
     * Looks up the row's views once, so binding only sets values.
     */
    public static class WhitelistViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label, packageText;
        public AppCompatImageView cross;

        public WhitelistViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.mIcon);
            label = itemView.findViewById(R.id.appLabel);
            packageText = itemView.findViewById(R.id.appPackage);
            cross = itemView.findViewById(R.id.cross);
        }
    }
}

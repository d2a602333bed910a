/*
 * Shows each app flagged by a scan as a card in a RecyclerView and lets the user act on it: the
 * negative button whitelists the app, and the positive button asks the host to uninstall it. The
 * host listener is cast to Home wherever it is used, so it must be a Home or null. The static
 * whitelist method runs twice on first use: once to show a hint dialog, and again from
 * WhitelistClickListener after the hint preference is set. The started and position fields drive
 * showNext, which offers the listed apps for uninstall one after another, and removeAt shifts
 * position so that walk stays in step when a row disappears.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.renneza.spywaredetector.DeviceStatus;
import com.renneza.spywaredetector.R;
import com.renneza.spywaredetector.activity.Home;

import scan.ScanMatch;
import app.scan.service.ActivityUtils;
import app.scan.service.ScanDialogBuilder;
import common.PreferencesStore;
import app.tag.ThreatTag;

import java.util.ArrayList;
import java.util.Locale;

public class DetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read by whitelist for the hint_whitelist flag, which decides between showing the hint dialog
     * and whitelisting at once.
     */
    public PreferencesStore prefs;

    public Context context;
    /**
     * This is the caller's own list object, so removeAt and whitelist remove entries from it as
     * well as from the display.
     */
    public ArrayList<DetailsItem> items;
    public LayoutInflater inflater;
    public PackageManager packageManager;
    /**
     * Only checked for null before being cast to Home, so any other non-null implementation would
     * throw ClassCastException on a button click or in showNext.
     */
    public DetailsListener listener;
    public boolean alignStart = true;

    public DetailsAdapter(Context context, ArrayList<DetailsItem> items, DetailsListener listener) {
        this.prefs = new PreferencesStore(context);
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.packageManager = context.getPackageManager();
        this.listener = listener;

        // alignStart is the opposite of ActivityUtils.isRtl; true gives the text views START
        // gravity, false gives END.
        alignStart = !ActivityUtils.isRtl(context);
    }

    /**
     * Until hint_whitelist is true, only a confirmation dialog is shown and nothing is removed.
     * Its positive button sets the preference and calls this method again, which then takes the
     * else branch. In that branch the row is removed first; then, when a listener exists, the
     * package is saved to the persisted whitelist and Home refreshes its status.
     */
    public static void whitelist(DetailsAdapter adapter, ScanMatch app, int position) {
        if (!adapter.prefs.preferences.getBoolean("hint_whitelist", false)) {
            ScanDialogBuilder dialog = new ScanDialogBuilder(adapter.context);
            dialog.showTitle(adapter.context.getString(R.string.whitelist));
            // The hint's format placeholder is filled with the app's display name, not its package
            // name.
            dialog.showMessage(String.format(adapter.context.getString(R.string.whitelist_hint), ActivityUtils.getAppName(adapter.context, app.getPackageName())));
            dialog.addNegativeButtonRes(android.R.string.cancel, null);
            // The position is captured now and passed unchanged to the second call when the dialog
            // is confirmed.
            dialog.addPositiveButton(adapter.context.getString(R.string.whitelist), new WhitelistClickListener(adapter, app, position));
            dialog.show();
        } else {
            try {
                adapter.removeAt(position);
                if (adapter.listener != null) {
                    String packageName = app.getPackageName();
                    Home home = (Home) adapter.listener;
                    DeviceStatus status = DeviceStatus.instance;
                    // Store the package at the top of the persisted whitelist
                    try {
                        // A package already present is neither added again nor moved. A new one
                        // goes to index 0, and the whole list is written back under
                        // whitelisted_apps. Any exception while storing is swallowed, so
                        // whitelistAdded and updateStatus below still run.
                        if (!status.whitelist.contains(packageName)) {
                            status.whitelist.add(0, packageName);
                            status.storage.putStringList("whitelisted_apps", status.whitelist);
                        }
                    } catch (Exception ignored) {
                    }
                    // Runs whether or not the package was newly added above.
                    DeviceStatus.instance.whitelistAdded(packageName);
                    home.updateStatus();
                }
            } catch (IndexOutOfBoundsException ignored) {
            }
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ItemType.Malware, value 1, is the only type defined, and any other view type is
        // rejected.
        if (viewType == 1)
            return new DetailsViewHolder(inflater.inflate(R.layout.adapter_card, parent, false));
        else
            throw new IllegalArgumentException("Missing ViewType for DetailsAdapter.");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DetailsItem item = items.get(position);
        int viewType = getItemViewType(position);

        // Reused holders keep their old padding, so every bind sets all four sides: 10dp on top
        // for the first row, 80dp at the bottom for the last, and zero otherwise. A single-item
        // list gets both.
        holder.itemView.setPadding(0, position == 0 ? ActivityUtils.dp(context, 10) : 0, 0, position == getItemCount() - 1 ? ActivityUtils.dp(context, 80) : 0);
        DetailsViewHolder viewHolder = (DetailsViewHolder) holder;
        ScanMatch app = item.app;

        viewHolder.title.setText(ActivityUtils.getAppName(context, app.getPackageName()));
        viewHolder.title.setGravity(alignStart ? Gravity.START : Gravity.END);
        viewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.accentRed));
        // Holders are reused, so the chips left from the app previously bound here are cleared
        // before this app's tags are added.
        viewHolder.tags.removeAllViews();
        for (ThreatTag tag : app.getTags()) {
            // A NullPointerException while building one chip drops only that tag, and the loop
            // goes on to the next.
            try {
                // -1 marks tag types with no chip drawable, so only INFORMATIVE and MALWARE tags
                // get a chip.
                int drawable = -1;
                switch (tag.getType()) {
                    case INFORMATIVE:
                        drawable = R.drawable.circle_informative;
                        break;
                    case MALWARE:
                        drawable = R.drawable.circle_threats;
                        break;
                }
                if (drawable != -1) {
                    // The chip label is chosen by the device's current language code, such as
                    // "en".
                    View chip = inflater.inflate(R.layout.tag, null);
                    ((TextView) chip.findViewById(R.id.mText)).setText(tag.getLabel(Locale.getDefault().getLanguage()));
                    chip.findViewById(R.id.mText).setBackgroundResource(drawable);
                    viewHolder.tags.addView(chip);
                }
            } catch (NullPointerException ignored) {
            }
        }
        viewHolder.name.setText(app.getName());
        viewHolder.name.setGravity(alignStart ? Gravity.START : Gravity.END);
        // The extra name line is hidden when the match carries an empty name.
        viewHolder.name.setVisibility(app.getName().isEmpty() ? View.GONE : View.VISIBLE);
        // Both parts are appended only for a threat: the formatted threat sentence, a space, then
        // the closing sentence. A non-threat card gets an empty subtitle.
        StringBuilder subtitle = new StringBuilder();
        if (app.isThreat()) {
            subtitle.append(String.format(context.getString(R.string.text_tag_threat), ActivityUtils.getAppName(context, app.getPackageName()))).append(" ");
        }
        if (app.isThreat())
            subtitle.append(context.getString(R.string.text_tag_malware_end));
        viewHolder.subtitle.setText(subtitle.toString().trim());
        viewHolder.subtitle.setGravity(alignStart ? Gravity.START : Gravity.END);
        viewHolder.packageName.setText(app.getPackageName());
        try {
            // getInstallerPackageName returns null when no installer is recorded, so trim throws
            // and the catch shows "unknown". It throws IllegalArgumentException for a package that
            // is not installed, which is handled the same way. A blank installer name also shows
            // "unknown".
            String source = packageManager.getInstallerPackageName(app.getPackageName()).trim();
            viewHolder.source.setText(source.isEmpty() ? context.getString(R.string.unknown) : source);
        } catch (Exception e) {
            viewHolder.source.setText(context.getString(R.string.unknown));
        }
        viewHolder.sha256.setText(app.getSha256());
        // The hash row is hidden when the match has an empty SHA-256.
        viewHolder.areaSha256.setVisibility(app.getSha256().isEmpty() ? View.GONE : View.VISIBLE);
        // If the package can't be found, NameNotFoundException hides the update and install rows.
        // Both dates come from a single getPackageInfo call made with no flags.
        try {
            viewHolder.icon.setImageDrawable(packageManager.getApplicationIcon(app.getPackageName()));
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            viewHolder.update.setText(ActivityUtils.DateFormats.format(context, packageInfo.lastUpdateTime));
            viewHolder.install.setText(ActivityUtils.DateFormats.format(context, packageInfo.firstInstallTime));
            viewHolder.areaUpdate.setVisibility(View.VISIBLE);
            viewHolder.areaInstall.setVisibility(View.VISIBLE);
        } catch (PackageManager.NameNotFoundException ignored) {
            viewHolder.areaUpdate.setVisibility(View.GONE);
            viewHolder.areaInstall.setVisibility(View.GONE);
        }

        // The app's own package gets no whitelist button, so it can't whitelist itself; the
        // uninstall button stays visible.
        viewHolder.negButton.setVisibility(app.getPackageName().equals(context.getPackageName()) ? View.GONE : View.VISIBLE);
        viewHolder.negButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when tapped, not when bound, so rows removed since binding
                // are accounted for. It can be -1 for a row with no position, and removeAt ignores
                // that value.
                if (viewType == 1) whitelist(DetailsAdapter.this, item.app, holder.getAdapterPosition());
            }
        });
        viewHolder.posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true as the last argument, whereas the walk in showNext passes false for
                // the same call.
                if (viewType == 1)
                    if (listener != null) ((Home) listener).uninstallPackage(item.app.getPackageName(), holder.getAdapterPosition(), true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type value becomes the view type that onCreateViewHolder checks.
        return items.get(position).type.toInt();
    }

    /**
     * Pairs a scan match with the row type used to choose its layout.
     */
    public static class DetailsItem {
        public ItemType type;
        public ScanMatch app;

        public DetailsItem(ItemType type, ScanMatch app) {
            this.type = type;
            this.app = app;
        }

        public enum ItemType {
            Malware(1);

            private final int value;

            ItemType(int value) {
                this.value = value;
            }

            public int toInt() {
                return value;
            }
        }
    }

    /**
     * Looks up every card view once when the holder is created, so binding only sets values.
     */
    public static class DetailsViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView icon;
        public TextView title, name, subtitle, packageName, source, sha256;
        public TextView update, install;
        public RelativeLayout areaSha256, areaUpdate, areaInstall;
        public FlexboxLayout tags;
        public Button negButton, posButton;

        public DetailsViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.mIcon);
            title = itemView.findViewById(R.id.mTitle);
            name = itemView.findViewById(R.id.mName);
            tags = itemView.findViewById(R.id.flexbox);
            subtitle = itemView.findViewById(R.id.mSubtitle);
            packageName = itemView.findViewById(R.id.mSubtitlePackage);
            source = itemView.findViewById(R.id.mSubtitleSource);
            sha256 = itemView.findViewById(R.id.mSubtitleSha256);
            update = itemView.findViewById(R.id.mSubtitleUpdate);
            install = itemView.findViewById(R.id.mSubtitleInstall);
            areaSha256 = itemView.findViewById(R.id.mAreaSha256);
            areaUpdate = itemView.findViewById(R.id.mAreaUpdate);
            areaInstall = itemView.findViewById(R.id.mAreaInstall);
            negButton = itemView.findViewById(R.id.mButtonNeg);
            posButton = itemView.findViewById(R.id.mButtonPos);
        }
    }

    /**
     * Record the walk through items made by showNext; reset clears both fields.
     */
    public boolean started = false;
    public int position = 0;

    /**
     * Each call offers one app for uninstall through Home.uninstallPackage and returns true while
     * the list has items. The first call after reset starts at index 0, and later calls step
     * forward. Stepping past the end wraps to index 0 again, so the method returns false, after
     * resetting, only once the list is empty.
     */
    public boolean showNext() {
        if (!started) {
            started = true;
            position = 0;
            if (items.size() > 0) {
                if (listener != null) {
                    ((Home) listener).uninstallPackage(items.get(position).app.getPackageName(), position, false);
                }
                return true;
            } else reset();
        } else {
            // Moves to the item after the one last offered; removeAt may already have lowered
            // position to account for a removed row.
            position++;
            if (position < items.size()) {
                if (listener != null) {
                    ((Home) listener).uninstallPackage(items.get(position).app.getPackageName(), position, false);
                }
                return true;
            } else {
                // Example: with 3 items and the last one declined, position reaches 3, so the
                // restart offers index 0 again.
                if (getItemCount() > 0) {
                    reset();
                    return showNext();
                }
            }
            // Reached only when the list is empty, so the walk ends with started false.
            reset();
        }
        return false;
    }

    /**
     * Removes one row and keeps the showNext walk aligned. Example: with the walk at 2, removing
     * row 2 leaves position 1, so the next showNext goes to 2, which now holds the former row 3.
     * Removing row 0 while at 0 gives -1, and the next step lands on 0. A negative index, such as
     * the -1 from a row with no adapter position, is ignored.
     */
    public void removeAt(int position) {
        if (position < 0) return;
        try {
            items.remove(position);
            // The items after it move up one, so a running showNext offers the next one next.
            if (started && position <= this.position) this.position--;
            notifyItemRangeRemoved(position, 1);
            // Row 0 is rebound so the new first row gets its 10dp top padding.
            if (position == 0) notifyItemChanged(0);
            // If the last row was removed, position now equals the count, and the new last row at
            // position - 1 is rebound for its bottom padding. Example: removing index 2 of 3
            // leaves 2 rows and rebinds index 1.
            if (position == getItemCount())
                notifyItemChanged(position - 1);
        } catch (IndexOutOfBoundsException ignored) {
            // An index past the end leaves the list unchanged, and the whole list is redrawn
            // instead.
            notifyDataSetChanged();
        }
    }

    /**
     * Ends the walk, so the next showNext starts again at index 0.
     */
    public void reset() {
        started = false;
        position = 0;
    }

    // Fix all: offers every listed app for uninstall in turn, from the first.
    public void refresh() {
        reset();
        showNext();
    }

    /**
     * An empty marker type; the adapter casts it to Home before use.
     */
    public interface DetailsListener {
    }
}

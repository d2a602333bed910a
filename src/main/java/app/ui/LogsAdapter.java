/*
 * Shows a log as a RecyclerView list that mixes date header rows and event rows, chosen by each
 * item's type. Header dates are stored as yyyyMMdd strings and event times as yyyyMMddHHmmss
 * strings. Binding parses them with the compact formats and re-formats them for display, falling
 * back to the raw string when parsing fails. All formats use the default locale captured at
 * construction.
 */
package app.ui;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renneza.spywaredetector.R;

import app.scan.service.ActivityUtils;
import app.scan.service.LogStorage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LogsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public ArrayList<LogItem> items;
    public LayoutInflater inflater;
    public boolean alignStart = true;

    /**
     * The compact formats parse stored strings, while timeFormat and dateHeaderFormat produce the
     * text shown.
     */
    public SimpleDateFormat compactDateFormat, compactTimeFormat, timeFormat, dateHeaderFormat;

    public LogsAdapter(Context context, ArrayList<LogItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);

        alignStart = !ActivityUtils.isRtl(context);

        compactDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        compactTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        // Follows the device 24-hour setting; otherwise the 12-hour hh:mm:ss a pattern is used.
        timeFormat = new SimpleDateFormat(DateFormat.is24HourFormat(context) ? "HH:mm:ss" : "hh:mm:ss a", Locale.getDefault());
        // Gives an abbreviated weekday, the day without a leading zero, an abbreviated month and a
        // four-digit year.
        dateHeaderFormat = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
    }

    /**
     * Copies the given list into a new ArrayList, so later changes to the caller's list are not
     * seen. The other constructor keeps the list it receives.
     */
    public LogsAdapter(Context context, List<LogItem> items) {
        this(context, new ArrayList<>(items));
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 gets the header layout, and every other type, including Event (1), gets the event
        // layout.
        if (viewType == LogItem.LogItemType.Date.toInt())
            return new DateViewHolder(inflater.inflate(R.layout.adapter_logs_date, parent, false));
        else
            return new EventViewHolder(inflater.inflate(R.layout.adapter_logs_event, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Padding is set on every bind because holders are reused: 10dp on top for the first row
        // and 40dp at the bottom for the last.
        holder.itemView.setPadding(0, position == 0 ? ActivityUtils.dp(context, 10) : 0, 0, position == getItemCount() - 1 ? ActivityUtils.dp(context, 40) : 0);
        if (getItemViewType(position) == LogItem.LogItemType.Date.toInt()) {
            DateViewHolder viewHolder = (DateViewHolder) holder;
            try {
                // An eight-digit yyyyMMdd string is shown in the header pattern. A string that
                // does not fit raises ParseException and is shown unchanged. Header rows do not
                // set gravity.
                viewHolder.title.setText(dateHeaderFormat.format(compactDateFormat.parse(items.get(position).date)));
            } catch (ParseException e) {
                viewHolder.title.setText(items.get(position).date);
            }
        } else {
            EventViewHolder viewHolder = (EventViewHolder) holder;
            viewHolder.title.setText(items.get(position).event.getTitle());
            viewHolder.title.setGravity(alignStart ? Gravity.START : Gravity.END);
            viewHolder.time.setGravity(alignStart ? Gravity.START : Gravity.END);
            try {
                // Event times follow the same path: parsed with the fourteen-digit compact
                // pattern, shown with timeFormat, or shown raw on failure.
                viewHolder.time.setText(timeFormat.format(compactTimeFormat.parse(items.get(position).event.getTime())));
            } catch (ParseException e) {
                viewHolder.time.setText(items.get(position).event.getTime());
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is read here, but neither LogItem constructor sets it, so callers must assign
        // it before the adapter uses the item.
        return items.get(position).type.toInt();
    }

    /**
     * A header item fills date and leaves event null; an event item fills event and leaves date
     * null.
     */
    public static class LogItem {
        public LogItemType type;
        public String date;
        public LogStorage.LogEvent event;

        public LogItem(String date) {
            this.date = date;
        }

        public LogItem(LogStorage.LogEvent event) {
            this.event = event;
        }

        public enum LogItemType {
            Date(0),
            Event(1);

            private final int value;

            LogItemType(int value) {
                this.value = value;
            }

            public int toInt() {
                return value;
            }
        }
    }

    public static class DateViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public DateViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.mTitle);
        }
    }

    public static class EventViewHolder extends RecyclerView.ViewHolder {
        public TextView title, time;

        public EventViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.mEvent);
            time = itemView.findViewById(R.id.mEventTime);
        }
    }
}

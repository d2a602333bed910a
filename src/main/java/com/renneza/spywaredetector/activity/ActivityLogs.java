/*
 * Shows the stored per-day logs in a list and lets the user delete them by age from the toolbar
 * menu. onCreate and each deletion pass a list of day logs to showLogs, which flattens them into
 * date headers, each followed by that day's events. A deletion rewrites the "statistics" entry,
 * and the screen is rebuilt from the remaining in-memory list rather than reloaded.
 */
package com.renneza.spywaredetector.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.renneza.spywaredetector.R;

import common.PreferencesStore;

import app.scan.service.ActivityUtils;
import app.scan.service.DialogItemClickListener;
import app.scan.service.LogStorage;
import app.scan.service.ScanDialogBuilder;
import app.ui.LogFileAdapter;
import app.ui.LogsAdapter;
import app.brivotra.ui.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ActivityLogs extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logs);
        ActivityUtils.ToolbarHelper.setup(this, getString(R.string.logs));
        
        // This is the first display; deleting by a day range reads the logs again from the same
        // source before filtering them.
        showLogs(LogStorage.loadDayLogs(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_logs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.delete) {
            // Each option stores its day count in size, with -1 meaning every log. The dialog
            // shows the options in this order, so the clicked position indexes files directly.
            final LogFileAdapter adapter = new LogFileAdapter(this, new LogFileAdapter.LogFile[]{
                    new LogFileAdapter.LogFile(getString(R.string.today), 0),
                    new LogFileAdapter.LogFile(getString(R.string.last_seven_days), 7),
                    new LogFileAdapter.LogFile(getString(R.string.last_thirty_days), 30),
                    new LogFileAdapter.LogFile(getString(R.string.all), -1)
            });

            final ScanDialogBuilder dialog = new ScanDialogBuilder(this);
            dialog.showTitleRes(R.string.delete_logs);
            final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int days = adapter.files[position].size;

                    // Deleting everything skips loading. An empty list goes through the same
                    // Gson-and-separator serialization, which overwrites the "statistics"
                    // preference with no entries, and showLogs then shows the empty view.
                    if (days == -1) {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ActivityLogs.this);
                        final ArrayList<LogStorage.DayLog> logs = new ArrayList<LogStorage.DayLog>();
                        Gson gson = new Gson();
                        List<String> textList = new ArrayList<>();
                        for (LogStorage.DayLog dayLog : logs) textList.add(gson.toJson(dayLog));
                        String joined = TextUtils.join(PreferencesStore.SEPARATOR, textList.toArray(new String[textList.size()]));
                        sharedPreferences.edit().putString("statistics", joined).apply();

                        showLogs(logs);
                    } else {
                        final Date today = new Date();
                        // The cutoff is the current moment moved back by days, keeping today's
                        // time of day; with 0 it is simply now.
                        final Calendar cutoffCalendar = Calendar.getInstance();
                        cutoffCalendar.setTime(today);
                        cutoffCalendar.add(Calendar.DATE, days * -1);
                        final Date cutoffDate = cutoffCalendar.getTime();
                        List<LogStorage.DayLog> logs = LogStorage.loadDayLogs(ActivityLogs.this);
                        // An explicit iterator lets entries be removed during the walk.
                        for (Iterator<LogStorage.DayLog> iterator = logs.iterator(); iterator.hasNext(); ) {
                            try {
                                LogStorage.DayLog dayLog = iterator.next();
                                // Dates are stored as yyyyMMdd strings and parse to midnight of
                                // that day in the default time zone. An unparseable date is caught
                                // below, so that entry is kept and the walk goes on.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                                Date date = dateFormat.parse(dayLog.date);
                                // Dates after the cutoff are removed. A date on or before the
                                // cutoff is removed only if it falls on the cutoff's own calendar
                                // day. For example, run at noon with 7, a log from seven days back
                                // parses to midnight, so it is before the cutoff but on its day,
                                // and it is removed. A log from eight days back stops the loop,
                                // which keeps it and every entry after it.
                                if (!date.after(cutoffDate)) {
                                    // Stop at the first log older than the cutoff day
                                    Time time = new Time();
                                    time.set(cutoffDate.getTime());
                                    int year = time.year;
                                    int month = time.month;
                                    int monthDay = time.monthDay;
                                    time.set(date.getTime());
                                    if (!(year == time.year && month == time.month && monthDay == time.monthDay)) break;
                                }
                                iterator.remove();
                            } catch (ParseException ignored) {
                            }
                        }

                        // The filtered list is written back under the same key through the base
                        // activity's storage, then redisplayed.
                        storage.save("statistics", new ArrayList<>(logs));
                        showLogs(logs);
                    }
                }
            };

            dialog.contentView.findViewById(R.id.mListViewArea).setVisibility(View.VISIBLE);
            dialog.listView.setAdapter(adapter);
            dialog.listView.setOnItemClickListener(new DialogItemClickListener(dialog, listener));
            dialog.addNegativeButtonRes(android.R.string.cancel, null);
            dialog.show();
        }

        // The delete branch does not return early, so the base class still receives that item and
        // its result is returned.
        return super.onOptionsItemSelected(item);
    }

    public final void showLogs(List<LogStorage.DayLog> logsList) {
        // Only the first 15 day logs are kept, counted before empty days are skipped, so fewer
        // than 15 dates can appear.
        logsList = logsList.subList(0, Math.min(logsList.size(), 15));
        
        RecyclerView logsView = findViewById(R.id.mLogs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        logsView.setLayoutManager(layoutManager);
        logsView.setHasFixedSize(true);
        
        final List<LogsAdapter.LogItem> logs = new ArrayList<>();
        for (LogStorage.DayLog dayLog : logsList) {
            // A day without events gets no date header either.
            if (dayLog.events.isEmpty()) continue;
            
            final LogsAdapter.LogItem logDate = new LogsAdapter.LogItem(dayLog.date);
            logDate.type = LogsAdapter.LogItem.LogItemType.Date;
            logs.add(logDate);
            
            for (LogStorage.LogEvent event : dayLog.events) {
                final LogsAdapter.LogItem log = new LogsAdapter.LogItem(event);
                log.type = LogsAdapter.LogItem.LogItemType.Event;
                logs.add(log);
            }
        }
        
        // Each call sets a new layout manager and adapter, which is what refreshes the list after
        // a deletion.
        final LogsAdapter adapter = new LogsAdapter(this, logs);
        logsView.setAdapter(adapter);

        // The empty view depends on the items built above, not on the number of days.
        findViewById(R.id.mEmpty).setVisibility(logs.isEmpty() ? View.VISIBLE : View.GONE);
    }
}

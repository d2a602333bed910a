/*
 * Adds an event to today's entry in the "statistics" preference, a list of per-day logs with the
 * newest day first. It first decodes the stored string to find or create today's log and prepends
 * the event. It then reloads the list through PreferencesStore and either replaces the entry with
 * the same date or inserts the new day at the front, keeping at most 60 days.
 */
package app.scan.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import common.PreferencesStore;

/**
 * Handles recording statistics for events and managing daily statistics in SharedPreferences.
 */
public class StatisticsRecorder {


    public static void recordStatistic(Context context, String event) {
        // Get the current date
        Date today = new Date();

        // Access SharedPreferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String statisticsString = preferences.getString("statistics", "");

        // Parse the stored statistics, if any
        List<LogStorage.DayLog> statisticsList = new ArrayList<>();
        if (!statisticsString.isEmpty()) {
            // Stored form: DayLog JSON strings joined by PreferencesStore.SEPARATOR, each decoded
            // with Gson.
            String[] storedDays = TextUtils.split(statisticsString, PreferencesStore.SEPARATOR);
            Gson gson = new Gson();
            for (String part : storedDays) {
                statisticsList.add(gson.fromJson(part, LogStorage.DayLog.class));
            }
        }

        // Format current date
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        // Days are matched by this yyyyMMdd string, so every event on the same calendar day lands
        // in one log.
        String currentDate = dateFormat.format(today);

        // Use today's statistics if they exist, otherwise start a new entry
        LogStorage.DayLog dailyStatistics = null;
        for (int i = 0; i < statisticsList.size(); i++) {
            String storedDate = statisticsList.get(i).date;
            if (currentDate.equals(storedDate)) {
                dailyStatistics = statisticsList.get(i);
                break;
            }
        }
        // The new event goes in at index 0, keeping each day's events newest first.
        if (dailyStatistics == null) {
            dailyStatistics = new LogStorage.DayLog(today);
        }

        // Add new entry for today
        dailyStatistics.events.add(0, new LogStorage.LogEvent(event));

        // Save updated statistics back to SharedPreferences
        PreferencesStore preferencesStore = new PreferencesStore(context);
        // The list is read again through PreferencesStore, and today's entry is located there by
        // date before saving.
        ArrayList<Object> savedStatistics = preferencesStore.get("statistics", LogStorage.DayLog.class);

        int index = -1;
        for (int i = 0; i < savedStatistics.size(); i++) {
            if (dailyStatistics.date.equals(((LogStorage.DayLog) savedStatistics.get(i)).date)) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            // Inserting at index and then removing index + 1 replaces the old entry in place; with
            // index 2, the old log shifts to 3 and is removed.
            savedStatistics.add(index, dailyStatistics);
            savedStatistics.remove(index + 1);
            preferencesStore.put("statistics", savedStatistics);
        } else {
            PreferencesStore newStore = new PreferencesStore(context);
            ArrayList<Object> newStatistics = newStore.get("statistics", LogStorage.DayLog.class);
            newStatistics.add(0, dailyStatistics);
            // Only the oldest day is dropped per new day, so 61 entries become 60.
            if (newStatistics.size() > 60) {
                newStatistics.remove(newStatistics.size() - 1);
            }
            newStore.put("statistics", newStatistics);
        }
    }
}

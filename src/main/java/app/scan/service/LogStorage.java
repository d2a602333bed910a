/*
 * Reads the day logs back from preferences: the "statistics" string is split into items and each
 * is parsed by Gson as a DayLog. DayLog and LogEvent keep their timestamps as digit strings from
 * SimpleDateFormat, so they go through JSON as plain text.
 */
package app.scan.service;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import common.PreferencesStore;

/**
 * The day logs stored under "statistics", newest day first: StatisticsRecorder writes them and
 * ActivityLogs reads them.
 */
public class LogStorage {

    public static ArrayList<DayLog> loadDayLogs(Context context) {
        ArrayList<DayLog> logs = new ArrayList<>();
        // An unset key reads as "", which splits into no items, so before anything is recorded the
        // result is an empty list.
        for (Object log : new PreferencesStore(context).get("statistics", DayLog.class))
            logs.add((DayLog) log);
        return logs;
    }

    public static class DayLog {
        public String date;
        public ArrayList<LogEvent> events = new ArrayList<>();

        public DayLog(Date day) {
            // Eight digits, year then month then day, in the device's default time zone.
            this.date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(day);
        }
    }

    public static class LogEvent {
        public String title;
        public String time;

        public LogEvent(String title) {
            this.title = title;
            // Fourteen digits, year down to seconds, taken when the event is created.
            this.time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        }

        public String getTitle() {
            return title;
        }

        public String getTime() {
            return time;
        }
    }
}

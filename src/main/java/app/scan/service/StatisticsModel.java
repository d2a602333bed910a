package app.scan.service;

import java.util.Date;

/**
 * The names StatisticsRecorder uses for LogStorage's day logs: the same stored JSON.
 */
public class StatisticsModel {
    public static class DailyStatistics extends LogStorage.DayLog {
        public DailyStatistics(Date day) {
            super(day);
        }
    }

    public static class StatisticEntry extends LogStorage.LogEvent {
        public StatisticEntry(String title) {
            super(title);
        }
    }
}

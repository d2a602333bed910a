package app.scan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import common.PreferencesStore;

@RunWith(RobolectricTestRunner.class)
public class StatisticsRecorderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void recordedJsonIsWhatTheLogsScreenReads() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        ArrayList<LogStorage.DayLog> stored = new ArrayList<>();
        stored.add(new LogStorage.DayLog(yesterday.getTime()));
        stored.get(0).events.add(new LogStorage.LogEvent("old"));
        new PreferencesStore(app).put("statistics", stored);

        StatisticsRecorder.recordStatistic(app, "a");
        StatisticsRecorder.recordStatistic(app, "b");

        String json = PreferenceManager.getDefaultSharedPreferences(app).getString("statistics", "");
        assertTrue(json, json.startsWith("{\"date\":\"" + new LogStorage.DayLog(new java.util.Date()).date + "\",\"events\":[{\"title\":\"b\",\"time\":\""));
        List<LogStorage.DayLog> days = LogStorage.loadDayLogs(app);
        assertEquals(2, days.size());
        assertEquals("b", days.get(0).events.get(0).getTitle());
        assertEquals("a", days.get(0).events.get(1).getTitle());
        assertEquals(14, days.get(0).events.get(0).getTime().length());
        assertEquals("old", days.get(1).events.get(0).getTitle());
    }
}

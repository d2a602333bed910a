package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import app.scan.service.LogStorage;

// The plain Application: these rules need no app start.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreferencesStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listsAreGsonItemsJoinedWithTheStatisticsSeparator() {
        PreferencesStore store = new PreferencesStore(context);
        store.putStringList("whitelisted_apps", new ArrayList<>(Arrays.asList("a.b", "c,d")));
        assertEquals(Arrays.asList("a.b", "c,d"), store.getStringList("whitelisted_apps"));

        // What the store saves is what StatisticsRecorder splits and parses on its own.
        store.save("statistics", new ArrayList<>(Arrays.asList(new LogStorage.DayLog(new Date(0)), new LogStorage.DayLog(new Date()))));
        String raw = PreferenceManager.getDefaultSharedPreferences(context).getString("statistics", "");
        String[] parts = TextUtils.split(raw, "\u201a\u2017\u201a");
        assertEquals(2, parts.length);
        assertEquals(new LogStorage.DayLog(new Date(0)).date, new Gson().fromJson(parts[0], LogStorage.DayLog.class).date);
        assertEquals(2, LogStorage.loadDayLogs(context).size());
    }

    @Test
    public void emptyStringReadsAsEmptyList() {
        PreferencesStore store = new PreferencesStore(context);
        assertTrue(store.getStringList("whitelisted_apps").isEmpty());
        store.putString("statistics", "");
        assertTrue(store.get("statistics", LogStorage.DayLog.class).isEmpty());
    }
}

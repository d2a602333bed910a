/*
 * Tests the log screen reached from Settings, together with the storage and dialog helpers it
 * uses. Day logs are written as a list under the "statistics" key through PreferencesStore or
 * StatisticsRecorder and read back by ActivityLogs into a LogsAdapter, where each day is a date
 * row followed by its event rows. Deletion goes through the delete menu item and a choice dialog,
 * and its effect is checked both in the stored days and in the adapter.
 */
package com.renneza.spywaredetector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renneza.spywaredetector.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.scan.service.LogStorage;
import app.scan.service.ScanDialogBuilder;
import app.scan.service.StatisticsRecorder;
import app.ui.LogsAdapter;
import common.PreferencesStore;

@RunWith(RobolectricTestRunner.class)
public class ActivityLogsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens the log screen with the Intent that SettingsTest.click returns for the mLogs row, so
     * the screen starts just as it does from Settings.
     */
    private ActivityLogs openFromSettings() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        return Robolectric.buildActivity(ActivityLogs.class, SettingsTest.click(settings, R.id.mLogs)).setup().get();
    }

    private static TextView eventView(RecyclerView list, int position, int id) {
        // A RecyclerView binds no view holders until it is measured and laid out, and
        // findViewHolderForAdapterPosition would return null without this step.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Positions count date rows as well as event rows, so the first event of the first day is
        // at position 1.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String eventText(RecyclerView list, int position) {
        return eventView(list, position, R.id.mEvent).getText().toString();
    }

    /** Days of one event each, this many days back from today, newest first. */
    private List<String> seed(int... daysBack) {
        // Entries keep the order of daysBack, and the returned dates line up with them by index.
        ArrayList<LogStorage.DayLog> days = new ArrayList<>();
        List<String> dates = new ArrayList<>();
        for (int back : daysBack) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, -back);
            LogStorage.DayLog log = new LogStorage.DayLog(day.getTime());
            log.events.add(new LogStorage.LogEvent("event " + back));
            days.add(log);
            dates.add(log.date);
        }
        // Writes the days under "statistics", where both LogStorage.loadDayLogs and ActivityLogs
        // read them.
        new PreferencesStore(app).put("statistics", days);
        return dates;
    }

    private void delete(ActivityLogs logs, int choice) {
        shadowOf(logs).clickMenuItem(R.id.delete);
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.mListView);
        // The choice index picks a range from the dialog's list, and idling the main looper lets
        // any posted work from the click run before the test asserts.
        choices.performItemClick(null, choice, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> storedDates() {
        List<String> dates = new ArrayList<>();
        // Dates in the order LogStorage.loadDayLogs returns them.
        for (LogStorage.DayLog day : LogStorage.loadDayLogs(app)) dates.add(day.date);
        return dates;
    }

    @Test
    public void showsRecordedEventsNewestFirst() {
        // With nothing stored, the empty view is shown.
        assertEquals(View.VISIBLE, openFromSettings().findViewById(R.id.mEmpty).getVisibility());

        // The recorder puts today's day before a day already stored.
        seed(1);
        StatisticsRecorder.recordStatistic(app, "first");
        StatisticsRecorder.recordStatistic(app, "second");
        ActivityLogs logs = openFromSettings();
        RecyclerView list = logs.findViewById(R.id.mLogs);
        LogsAdapter adapter = (LogsAdapter) list.getAdapter();
        // Five rows: today's date, "second", "first", yesterday's date and "event 1", so a new
        // event goes above earlier events of the same day.
        assertEquals(5, adapter.getItemCount());
        assertEquals(LogsAdapter.LogItem.LogItemType.Date, adapter.items.get(0).type);
        assertEquals("second", eventText(list, 1));
        assertEquals("first", eventText(list, 2));
        assertEquals(LogsAdapter.LogItem.LogItemType.Date, adapter.items.get(3).type);
        assertEquals("event 1", eventText(list, 4));
        assertEquals(View.GONE, logs.findViewById(R.id.mEmpty).getVisibility());
    }

    @Test
    public void eventRowsStartAtTheReadingStartWithAmPmOnA12HourClock() {
        // Switches the system clock setting to 12-hour so event times are shown with AM or PM.
        android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.System.TIME_12_24, "12");
        LogStorage.DayLog day = new LogStorage.DayLog(Calendar.getInstance().getTime());
        LogStorage.LogEvent evening = new LogStorage.LogEvent("evening");
        // The time field is the day's date string followed by 201500, which is 20:15:00 and shows
        // as 08:15:00 PM.
        evening.time = day.date + "201500";
        day.events.add(evening);
        new PreferencesStore(app).put("statistics", Arrays.asList(day));
        RecyclerView list = openFromSettings().findViewById(R.id.mLogs);

        // Only the horizontal part of the gravity is compared, so the event text must start at the
        // reading start.
        assertEquals(Gravity.START, eventView(list, 1, R.id.mEvent).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals("08:15:00 PM", eventView(list, 1, R.id.mEventTime).getText().toString());
    }

    @Test
    public void dialogCancelButtonReachesItsListener() {
        boolean[] clicked = {false};
        ScanDialogBuilder dialog = new ScanDialogBuilder(openFromSettings());
        dialog.addNegativeButtonRes(android.R.string.cancel, (d, which) -> clicked[0] = true);
        dialog.show();

        // contentView and dialog are used directly to click the negative button and check it
        // dismissed the dialog after calling the listener.
        dialog.contentView.findViewById(R.id.mButtonNeg).performClick();

        assertTrue(clicked[0]);
        assertFalse(dialog.dialog.isShowing());
    }

    @Test
    public void deleteAllEmptiesTheList() {
        seed(0, 3);
        ActivityLogs logs = openFromSettings();
        // Choice 3 clears every stored day, whatever its age.
        delete(logs, 3);
        assertEquals(0, ((RecyclerView) logs.findViewById(R.id.mLogs)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, logs.findViewById(R.id.mEmpty).getVisibility());
        assertEquals(0, storedDates().size());
    }

    @Test
    public void deleteRangesKeepOlderDays() {
        // The activity opens before anything is seeded, so these deletions act on the days stored
        // at the moment the choice is made.
        ActivityLogs logs = openFromSettings();
        List<String> dates = seed(0, 3, 7, 10, 40);
        // Seeded 0, 3, 7, 10 and 40 days back, choice 0 removes only today.
        delete(logs, 0);
        assertEquals(dates.subList(1, 5), storedDates());
        seed(0, 3, 7, 10, 40);
        delete(logs, 1);
        // Choice 1 removes the days 0, 3 and 7 back, keeping 10 and 40.
        assertEquals(dates.subList(3, 5), storedDates());
        // Two remaining days, each with a date row and one event row, give 4 items.
        assertEquals(4, ((RecyclerView) logs.findViewById(R.id.mLogs)).getAdapter().getItemCount());
        seed(0, 3, 7, 10, 40);
        delete(logs, 2);
        // Choice 2 keeps only the day 40 back.
        assertEquals(Arrays.asList(dates.get(4)), storedDates());
    }
}

/*
 * Keeps single values and Gson-encoded objects and lists in the default preferences, writing each
 * with its own apply. A list round trip needs the same Class on both sides, because getObjectList
 * returns untyped items that callers cast. Several methods are other names for the same few
 * operations.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Values in the default preferences. A list is kept as one string: each item as Gson JSON, joined
 * with the separator that StatisticsRecorder and ActivityLogs split on; "" is an empty list.
 */
public class PreferencesStore {
    /**
     * Stored lists are split on exactly this string, so changing it would leave lists already
     * saved unreadable.
     */
    public static final String SEPARATOR = "\u201a\u2017\u201a";

    /**
     * Two names for the same SharedPreferences object.
     */
    public final SharedPreferences preferences, sharedPreferences;
    public final Gson gson = new Gson();

    public PreferencesStore(Context context) {
        this.sharedPreferences = this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk asynchronously, but readers of this preferences object see the new
        // value at once.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void set(String key, boolean value) {
        putBoolean(key, value);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putObject(String key, Object value) {
        // The object is stored as Gson JSON, and reading it back needs the same class.
        putString(key, gson.toJson(value));
    }

    public void putPlan(String key, Object plan) {
        putObject(key, plan);
    }

    public void putObjectList(String key, List<?> list) {
        // Example: the strings "a" and "b" are stored as the JSON "\"a\"", SEPARATOR, "\"b\""; an
        // empty list is stored as "", which reads back as empty.
        ArrayList<String> items = new ArrayList<>();
        for (Object item : list) items.add(gson.toJson(item));
        putString(key, TextUtils.join(SEPARATOR, items));
    }

    public void put(String key, List<?> list) {
        putObjectList(key, list);
    }

    public void save(String key, List<?> list) {
        putObjectList(key, list);
    }

    public void putStringList(String key, List<String> list) {
        putObjectList(key, list);
    }

    public ArrayList<Object> getObjectList(String key, Class<?> type) {
        ArrayList<Object> list = new ArrayList<>();
        // A missing key reads as "", which gives no items; a stored value with no separator gives
        // a one-item list.
        for (String item : TextUtils.split(preferences.getString(key, ""), SEPARATOR)) {
            // Each piece is parsed as the given class; a malformed piece makes Gson throw
            // JsonSyntaxException, which ends the whole read.
            list.add(gson.fromJson(item, type));
        }
        return list;
    }

    public ArrayList<Object> get(String key, Class<?> type) {
        return getObjectList(key, type);
    }

    public ArrayList<String> getStringList(String key) {
        ArrayList<String> list = new ArrayList<>();
        // String items were stored as JSON strings, so Gson strips their quotes again and the cast
        // is valid.
        for (Object item : getObjectList(key, String.class)) list.add((String) item);
        return list;
    }

    public ArrayList<String> load(String key) {
        return getStringList(key);
    }
}

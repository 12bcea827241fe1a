package cn.welsadex.course.common.util;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashSet;
import java.util.Set;

/**
 * String sets in SharedPreferences for platforms before Honeycomb, which have no putStringSet:
 * the set is stored as the text of a JSON array under the key.
 */
public class PreferenceUtils {

    public static void putStringSet(SharedPreferences preferences, String key, Set<String> values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (String value : values) {
                array.put(value);
            }
        }
        preferences.edit().putString(key, array.toString()).commit();
    }

    /**
     * An empty set when nothing (or something unreadable) is stored under the key.
     */
    public static Set<String> getStringSet(SharedPreferences preferences, String key) {
        Set<String> values = new HashSet<String>();
        String stored = preferences.getString(key, null);
        if (stored == null) {
            return values;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                values.add(array.getString(i));
            }
        } catch (JSONException e) {
            values.clear();
        }
        return values;
    }
}

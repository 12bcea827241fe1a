/*
 * Keeps input bar draft texts in a static in-memory map, so they last only as long as the process.
 * Each inputBarId and key pair names a group, and each suffix names an entry in it.
 */
package cn.welsadex.course.control.input;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class InputBarPreferences {

    private static Map<String, Map<String, String>> preferenceCache = new HashMap<>();

    /**
     * Returns "" rather than null when the group or the entry is missing.
     */
    public static String getPreferenceText(int inputBarId, String key, String suffix) {
        final String preferenceName = "inputbar_preferences" + inputBarId + "_" + key;
        Map<String, String> preferenceMap = preferenceCache.get(preferenceName);
        if (preferenceMap == null) {
            return "";
        }

        // A null or empty suffix maps to the plain "text" entry.
        final String preferenceKey = "text" + (TextUtils.isEmpty(suffix) ? "" : suffix);
        final String preferenceValue = preferenceMap.get(preferenceKey);
        return preferenceValue == null ? "" : preferenceValue;
    }

    /**
     * Drops the whole group, which covers every suffix.
     */
    public static void clearPreferences(int inputBarId, String key) {
        final String preferenceName = "inputbar_preferences" + inputBarId + "_" + key;
        preferenceCache.remove(preferenceName);
    }

    public static void putPreferenceText(int inputBarId, String key, String suffix, String value) {
        final String preferenceName = "inputbar_preferences" + inputBarId + "_" + key;
        Map<String, String> preferenceMap = preferenceCache.get(preferenceName);
        if (preferenceMap == null) {
            // The group is created on first write; putting it back each time is harmless for an
            // existing one.
            preferenceMap = new HashMap<>();
        }

        final String preferenceKey = "text" + (TextUtils.isEmpty(suffix) ? "" : suffix);
        preferenceMap.put(preferenceKey, value);
        preferenceCache.put(preferenceName, preferenceMap);
    }
}

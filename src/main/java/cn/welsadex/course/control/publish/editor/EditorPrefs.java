/*
 * Static helpers over one private SharedPreferences file, "EditPrefrences", that hold three
 * one-time flags (first sort, first edit, first reedit) and an OSS expiring time. Each flag reads
 * true until its matching set...Done method writes false. Writes go through apply(), which stores
 * them asynchronously. Every method does nothing when the context is null, and the readers then
 * return false.
 */
package cn.welsadex.course.control.publish.editor;

import android.content.Context;
import android.content.SharedPreferences;

public class EditorPrefs {

    /**
     * The stored value is what isOssTokenExpired compares against.
     */
    public static void saveOssExpiringTime(Context context, long time) {
        if (null != context) {
            SharedPreferences sp = context.getSharedPreferences("EditPrefrences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("oss_expiring_time", time);
            editor.apply();
        }
    }

    /**
     * Reads true until setFirstSortDone has run once.
     */
    public static boolean isFirstSort(Context context) {
        if (null != context) {
            SharedPreferences sp = context.getSharedPreferences("EditPrefrences", Context.MODE_PRIVATE);
            return sp.getBoolean("first_sort", true);
        }
        // With no context the first-time state is reported as already done.
        return false;
    }

    public static void setFirstSortDone(Context context) {
        if (null != context) {
            SharedPreferences sp = context.getSharedPreferences("EditPrefrences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("first_sort", false);
            editor.apply();
        }
    }

    // True unless a stored expiring time lies after the given time.
    public static boolean isOssTokenExpired(Context context, long currentTime) {
        // A missing key reads as 0, and 0 always counts as expired. For example, with a stored
        // value of 1000, a current time of 999 is not expired, while 1000 and later are expired.
        if (null != context) {
            SharedPreferences sp = context.getSharedPreferences("EditPrefrences", Context.MODE_PRIVATE);
            long expiringTime = sp.getLong("oss_expiring_time", 0);

            return !(expiringTime > 0 && currentTime < expiringTime);
        }
        // A null context is reported as not expired.
        return false;
    }

    public static boolean isFirstEdit(Context context) {
        if (null != context) {
            SharedPreferences sp = context.getSharedPreferences("EditPrefrences", Context.MODE_PRIVATE);
            return sp.getBoolean("first_edit", true);
        }
        return false;
    }

    public static void setFirstEditDone(Context context) {
        if (null != context) {
            SharedPreferences sp = context.getSharedPreferences("EditPrefrences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("first_edit", false);
            editor.apply();
        }
    }

    /**
     * Same pattern as isFirstEdit, under its own key.
     */
    public static boolean isFirstReedit(Context context) {
        if (null != context) {
            SharedPreferences sp = context.getSharedPreferences("EditPrefrences", Context.MODE_PRIVATE);
            return sp.getBoolean("first_reedit", true);
        }
        return false;
    }

    public static void setFirstReeditDone(Context context) {
        if (null != context) {
            SharedPreferences sp = context.getSharedPreferences("EditPrefrences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("first_reedit", false);
            editor.apply();
        }
    }
}

/*
 * Lazily created singleton that keeps a hide-course flag in memory and mirrors it to the
 * "show_hide_course" key in the shared Settings_Value preferences. The stored value is read once,
 * during the first getInstance call. After that, setHideCourse updates memory and storage
 * together, and isHideCourse reads only memory.
 */
package cn.welsadex.course.control.settings.debug;

import android.content.Context;
import android.content.SharedPreferences;

import cn.welsadex.course.MainApplication;

public class CourseVisibilitySetting {
    private static CourseVisibilitySetting instance = null;
    public static CourseVisibilitySetting getInstance() {
        // Fast path that skips the lock once the instance exists.
        if (instance != null) {
            return instance;
        }
        synchronized (CourseVisibilitySetting.class) {
            // The second check inside the lock makes the preference read and the construction
            // happen only once, even if two threads pass the first check together.
            if (instance == null) {
                SharedPreferences prefs = MainApplication.getAppContext()
                        .getSharedPreferences("Settings_Value", Context.MODE_PRIVATE);
                // Static initializers run at class initialization, before any getInstance call.
                // The field's initializer of false therefore cannot overwrite the value loaded
                // here.
                hideCourse = prefs.getBoolean("show_hide_course", false);
                instance = new CourseVisibilitySetting();
            }
        }
        return instance;
    }

    public static int getDefaultDefinition() {
        // Returns a constant 0, independent of any stored setting.
        return 0;
    }

    /**
     * Static, so it is shared by every instance. It is loaded from the saved setting when the instance is first created.
     */
    private static boolean hideCourse = false;

    public void setHideCourse(Context context, boolean hideCourse) {
        // this.hideCourse names the static field, so every reference sees the new value at once;
        // it is then persisted with apply.
        this.hideCourse = hideCourse;
        Context temp = context != null ? context : MainApplication.getAppContext();
        SharedPreferences prefs = temp.getSharedPreferences("Settings_Value", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("show_hide_course", this.hideCourse);
        editor.apply();
    }

    public boolean isHideCourse() {
        // Reads memory only, so a change made to the preference key elsewhere is not seen.
        return hideCourse;
    }
}

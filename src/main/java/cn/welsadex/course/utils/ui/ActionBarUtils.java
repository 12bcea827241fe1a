package cn.welsadex.course.utils.ui;

import android.app.Activity;
import android.util.TypedValue;

public class ActionBarUtils {

    /**
     * The theme's action bar height in pixels (appcompat's actionBarSize, else the platform's),
     * or 0 when the theme defines none.
     */
    public static int getHeight(Activity activity) {
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.actionBarSize, value, true)
                || activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }
}

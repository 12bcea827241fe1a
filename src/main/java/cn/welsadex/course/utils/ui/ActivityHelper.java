package cn.welsadex.course.utils.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NavUtils;

public class ActivityHelper {

    /**
     * Up from a screen that was opened on its own (the root of its task, for example from a
     * notification): starts the parent activity the manifest names, so closing this screen does
     * not leave the app. Inside the app's own back stack it does nothing; the caller finishes.
     */
    public static void navigateUp(Activity activity) {
        if (!activity.isTaskRoot()) {
            return;
        }
        Intent upIntent = NavUtils.getParentActivityIntent(activity);
        if (upIntent != null) {
            activity.startActivity(upIntent);
        }
    }
}

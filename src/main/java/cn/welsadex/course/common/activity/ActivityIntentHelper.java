package cn.welsadex.course.common.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class ActivityIntentHelper {

    public static void addNewTaskFlag(Context context, Intent intent) {
        if (context != null && intent != null) {
            // Only contexts that are neither Activity nor Service get the flag. setFlags replaces
            // any flags already on the intent.
            if (!(context instanceof Activity) && !(context instanceof Service)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
    }
}

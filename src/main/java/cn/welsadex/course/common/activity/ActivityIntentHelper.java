package cn.welsadex.course.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityIntentHelper {

    public static void addNewTaskFlag(Context context, Intent intent) {
        if (context != null && intent != null) {
            // Only contexts that are not an Activity get the flag. addFlags keeps
            // any flags already on the intent.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
    }
}

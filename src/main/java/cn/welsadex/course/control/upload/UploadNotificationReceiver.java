/*
 * Handles taps on upload notifications. A click broadcast carrying the draft type opens the draft
 * screen, and one carrying the course type opens the course whose id rides in the intent. Other
 * actions and unknown types are ignored.
 */
package cn.welsadex.course.control.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.welsadex.course.MainActivity;

public class UploadNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || context == null) {
            return;
        }
        String action = intent.getAction();
        if (action != null && action.equals(UploadNotifier.UPLOAD_NOTIFICATION_CLICKED_ACTION)) {
            // A missing type extra defaults to 0, the draft type.
            int type = intent.getIntExtra(UploadNotifier.UPLOAD_NOTIFICATION_TYPE, 0);
            switch (type) {
                case UploadNotifier.UPLOAD_NOTIFICATION_TYPE_DRAFT:
                    MainActivity.startDraft(context);
                    break;
                case UploadNotifier.UPLOAD_NOTIFICATION_TYPE_COURSE:
                    MainActivity.startCourse(context, intent.getStringExtra(UploadNotifier.UPLOAD_NOTIFICATION_COURSE_ID));
                    break;
            }
        }
    }
}

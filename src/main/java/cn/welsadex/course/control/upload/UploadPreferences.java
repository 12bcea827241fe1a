/*
 * Stores a once-only flag in the private "upload_preferences" file that controls the auto-stop
 * tip. The flag reads true until dismissAutoStopTips writes false, and both methods fall back to
 * the application context when given null.
 */
package cn.welsadex.course.control.upload;

import android.content.Context;
import android.content.SharedPreferences;

import cn.welsadex.course.MainApplication;

public class UploadPreferences {

    public static final String UPLOAD_AUTO_STOP_TIPS = "upload_preferences";
    public static final String UPLOAD_AUTO_STOP_TIPS_KEY = "upload_auto_stop_tips";

    public static void dismissAutoStopTips(Context context) {
        if (context == null) {
            context = MainApplication.getAppContext();
        }
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(UPLOAD_AUTO_STOP_TIPS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(UPLOAD_AUTO_STOP_TIPS_KEY, false);
            editor.apply();
        }
    }

    public static boolean shouldShowAutoStopTips(Context context) {
        if (context == null) {
            context = MainApplication.getAppContext();
        }
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(UPLOAD_AUTO_STOP_TIPS, Context.MODE_PRIVATE);
            // With no usable context at all the answer is false, so no tip is shown.
            return prefs.getBoolean(UPLOAD_AUTO_STOP_TIPS_KEY, true);
        }
        return false;

    }
}

/*
 * Reads and writes one-off guide and onboarding flags in the private SharedPreferences file
 * GuidePrefrences. Each query method pairs with a mark, set or clear method that writes the
 * opposite value. The write uses apply, so it reaches memory at once and disk later. A null
 * context never touches storage. needsVersionGuide then answers true, while every other check
 * answers as if its guide were already done or not needed.
 */
package cn.welsadex.course.control.guide;

import android.content.Context;
import android.content.SharedPreferences;

import cn.welsadex.course.control.account.AccountManager;

/**
 * 引导页相关偏好设置类
 */
public class GuidePreferences {

    /**
     * Writes false under a key built from the given user id, so userId 42 gives
     * need_like_stting42. isNeedLikeSetting reads the key for AccountManager's current user, so
     * the id passed here must be that same id to stop the prompt.
     */
    public static void clearLikeSetting(Context context, String userId) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("GuidePrefrences", Context.MODE_PRIVATE).edit();
            editor.putBoolean("need_like_stting" + userId, false);
            editor.apply();
        }
    }

    public static boolean needsVersionGuide(Context context) {
        if (context == null) return true;
        SharedPreferences sharedPreferences = context.getSharedPreferences("GuidePrefrences", Context.MODE_PRIVATE);
        // A missing value reads as -1, so a fresh install needs the guide; once markVersionGuided
        // stores 19, the check 19 < 19 is false.
        int prev = sharedPreferences.getInt("last_guided_version", -1);
        return prev < 19;
    }

    public static void markVersionGuided(Context context) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("GuidePrefrences", Context.MODE_PRIVATE).edit();
            // Must stay equal to the threshold in needsVersionGuide, or the guide would keep
            // showing or be skipped.
            editor.putInt("last_guided_version", 19);
            editor.apply();
        }
    }

    public static boolean isPublishButtonGuided(Context context) {
        if (context == null) return true;
        SharedPreferences sharedPreferences = context.getSharedPreferences("GuidePrefrences", Context.MODE_PRIVATE);
        // Defaults to false, so the publish button guide counts as not shown until
        // markPublishButtonGuided writes true.
        return sharedPreferences.getBoolean("publish_btn_guided_2.0.3", false);
    }

    public static void markPublishButtonGuided(Context context) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("GuidePrefrences", Context.MODE_PRIVATE).edit();
            editor.putBoolean("publish_btn_guided_2.0.3", true);
            editor.apply();
        }
    }

    public static boolean isVideoTrimGuided(Context context) {
        if (context == null) return true;
        SharedPreferences sharedPreferences = context.getSharedPreferences("GuidePrefrences", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("video_trim_guided", false);
    }

    public static void markVideoTrimGuided(Context context) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("GuidePrefrences", Context.MODE_PRIVATE).edit();
            editor.putBoolean("video_trim_guided", true);
            editor.apply();
        }
    }

    public static boolean isNeedToLogin(Context context) {
        if (context == null) return false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("GuidePrefrences", Context.MODE_PRIVATE);
        // Defaults to true, so login is asked for until clearNeedToLogin writes false.
        return sharedPreferences.getBoolean("is_need_to_login", true);
    }

    public static void clearNeedToLogin(Context context) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("GuidePrefrences", Context.MODE_PRIVATE).edit();
            editor.putBoolean("is_need_to_login", false);
            editor.apply();
        }
    }

    public static boolean isNeedLikeSetting(Context context) {
        // Logged-out users never need the like setting. For a logged-in user the per-user key
        // defaults to true until clearLikeSetting writes false for that id.
        if (context == null || !AccountManager.getInstance().isLoggedIn()) return false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("GuidePrefrences", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("need_like_stting" + AccountManager.getInstance().getUserId(), true);
    }

    /**
     * The badge on the course study screen's fourth tab, shown once for a new course. A null
     * context counts as already shown.
     */
    public static boolean isStudyGuideShown(Context context) {
        if (context == null) return true;
        SharedPreferences sharedPreferences = context.getSharedPreferences("GuidePrefrences", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("study_guide_shown", false);
    }

    public static void markStudyGuideShown(Context context) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("GuidePrefrences", Context.MODE_PRIVATE).edit();
            editor.putBoolean("study_guide_shown", true);
            editor.apply();
        }
    }

    /**
     * The badge on the course introduction's service tab. A null context counts as already shown.
     */
    public static boolean isServiceGuideShown(Context context) {
        if (context == null) return true;
        SharedPreferences sharedPreferences = context.getSharedPreferences("GuidePrefrences", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("service_guide_shown", false);
    }

    public static void setServiceGuideShown(Context context) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("GuidePrefrences", Context.MODE_PRIVATE).edit();
            editor.putBoolean("service_guide_shown", true);
            editor.apply();
        }
    }
}

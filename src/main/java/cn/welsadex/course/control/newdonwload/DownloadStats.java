/*
 * Keeps per-modifier success and failure counters in the private preferences file
 * download_preferences, under new_success or new_failed followed by the modifier. Every method
 * falls back to the application context when given null; if that is null too, reads return 0 and
 * writes do nothing.
 */
package cn.welsadex.course.control.newdonwload;

import android.content.Context;
import android.content.SharedPreferences;

import cn.welsadex.course.MainApplication;

/**
 * 统计下载的成功/失败次数
 */
public class DownloadStats
{
    /**
     * A modifier that was never written returns the default 0.
     */
    public static int getSuccessCount(Context context, String modifier)
    {
        if (context == null)
        {
            context = MainApplication.getAppContext();
        }
        if (context != null)
        {
            SharedPreferences preferences = context.getSharedPreferences("download_preferences", Context.MODE_PRIVATE);
            return preferences.getInt("new_success" + modifier, 0);
        }
        return 0;
    }

    /**
     * Reads the current value and writes it plus one; apply changes the in-memory value at once
     * and writes to disk in the background.
     */
    public static void incrementSuccessCount(Context context, String modifier)
    {
        if (context == null)
        {
            context = MainApplication.getAppContext();
        }
        if (context != null)
        {
            int count = getSuccessCount(context, modifier);
            SharedPreferences preferences = context.getSharedPreferences("download_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("new_success" + modifier, count + 1);
            editor.apply();
        }
    }

    public static int getFailedCount(Context context, String modifier)
    {
        if (context == null)
        {
            context = MainApplication.getAppContext();
        }
        if (context != null)
        {
            SharedPreferences preferences = context.getSharedPreferences("download_preferences", Context.MODE_PRIVATE);
            return preferences.getInt("new_failed" + modifier, 0);
        }
        return 0;
    }

    public static void incrementFailedCount(Context context, String modifier)
    {
        if (context == null)
        {
            context = MainApplication.getAppContext();
        }
        if (context != null)
        {
            int count = getFailedCount(context, modifier);
            SharedPreferences preferences = context.getSharedPreferences("download_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("new_failed" + modifier, count + 1);
            editor.apply();
        }
    }

    /**
     * Sets both counters of this modifier to 0 in one edit rather than removing the keys.
     */
    public static void resetCounts(Context context, String modifier)
    {
        if (context == null)
        {
            context = MainApplication.getAppContext();
        }
        if (context != null)
        {
            SharedPreferences preferences = context.getSharedPreferences("download_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("new_failed" + modifier, 0);
            editor.putInt("new_success" + modifier, 0);
            editor.apply();
        }
    }
}

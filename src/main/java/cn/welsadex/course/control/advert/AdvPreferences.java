/*
 * Reads and writes one integer, recommend_position, in the private adv_preference
 * SharedPreferences file, where -1 means nothing is stored.
 */
package cn.welsadex.course.control.advert;

import android.content.Context;
import android.content.SharedPreferences;

import cn.welsadex.course.MainApplication;

public class AdvPreferences {

    public static int getRecommendPosition(Context context) {
        if (context != null) {
            final SharedPreferences advPreferences = context.getSharedPreferences("adv_preference", Context.MODE_PRIVATE);
            // -1 is returned both when the key is missing and when the context is null.
            return advPreferences.getInt("recommend_position", -1);
        } else {
            return -1;
        }

    }

    public static void saveRecommendPosition(Context context, int position) {
        // Unlike the getter, saving falls back to the application context; apply writes
        // asynchronously.
        if (context == null) {
            context = MainApplication.getAppContext();
        }
        if (context != null) {
            final SharedPreferences advPreferences = context.getSharedPreferences("adv_preference", Context.MODE_PRIVATE);
            advPreferences.edit().putInt("recommend_position", position).apply();
        }
    }
}

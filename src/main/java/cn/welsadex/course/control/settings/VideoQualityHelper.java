/*
 * Converts between the numeric definition levels that SettingsStore keeps and localized quality
 * labels, and finds a stored level's position in a caller's label array. The online and download
 * variants differ only in which SettingsStore getter supplies the level.
 */
package cn.welsadex.course.control.settings;

import android.content.Context;

import cn.welsadex.course.R;
import cn.welsadex.course.utils.ArrayIndexUtil;

public class VideoQualityHelper {
    /**
     * Example: with nothing stored, getOnlineDefinition returns 2, which maps to the HD label, and
     * the result is that label's position in qualities as found by ArrayIndexUtil.indexOf. If the
     * level has no label, null is what gets searched for.
     */
    public static int getOnlineQualityIndex(Context context, String[] qualities) {
        String name = getQualityName(context, SettingsStore.getOnlineDefinition(context));
        return ArrayIndexUtil.indexOf(qualities, name);
    }

    public static String getOnlineQualityName(Context context) {
        return getQualityName(context, SettingsStore.getOnlineDefinition(context));
    }

    /**
     * Works like the online variant, using the separately stored download level.
     */
    public static int getDownloadQualityIndex(Context context, String[] qualities) {
        String name = getQualityName(context, SettingsStore.getDownloadDefinition(context));
        return ArrayIndexUtil.indexOf(qualities, name);
    }

    public static String getDownloadQualityName(Context context) {
        return getQualityName(context, SettingsStore.getDownloadDefinition(context));
    }

    // Definition levels: 3 = super HD, 2 = HD, 1 = SD, 0 = unknown
    public static int getQualityIndex(Context context, String name) {
        // A null context, a null name or an unmatched label all give 0. For levels 1 to 3 this is
        // the inverse of getQualityName.
        int index = 0;
        if (context != null && name != null) {
            if (name.equals(context.getString(R.string.video_quality_super_hd))) {
                index = 3;
            } else if (name.equals(context.getString(R.string.video_quality_hd))) {
                index = 2;
            } else if (name.equals(context.getString(R.string.video_quality_sd))) {
                index = 1;
            }
        }
        return index;
    }

    public static String getQualityName(Context context, int index) {
        // A null context or any level outside 1 to 3, including 0, gives null.
        String name = null;
        if (context != null) {
            if (index == 3) {
                name = context.getString(R.string.video_quality_super_hd);
            } else if (index == 2) {
                name = context.getString(R.string.video_quality_hd);
            } else if (index == 1) {
                name = context.getString(R.string.video_quality_sd);
            }
        }
        return name;
    }
}

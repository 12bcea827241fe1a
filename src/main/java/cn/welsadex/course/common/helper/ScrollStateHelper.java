package cn.welsadex.course.common.helper;

import android.os.Build;

/**
 * The collapsing header moves its views with setTranslationY, which the framework has only from
 * Honeycomb on.
 */
public class ScrollStateHelper {

    public static boolean isHeaderScrollEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}

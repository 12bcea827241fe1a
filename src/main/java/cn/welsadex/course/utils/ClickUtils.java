package cn.welsadex.course.utils;

import android.os.SystemClock;

/**
 * Drops a second click that follows the previous one within 500 ms.
 */
public class ClickUtils {

    private static final long MIN_INTERVAL = 500;

    private static long lastClickTime;

    /**
     * True when this click comes less than 500 ms after the last accepted one; such a click is
     * not recorded, so a burst of taps lets one through every 500 ms.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}

package cn.welsadex.course.utils;

import android.content.Context;

import cn.welsadex.course.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts. Times are epoch milliseconds in the device's time zone.
 */
public class TimeUtils2 {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * The post time relative to now: under a minute (or in the future) "刚刚", under an hour
     * "n分钟前", under a day "n小时前", the calendar day before today "昨天 HH:mm", earlier in
     * this year "MM-dd", before that "yyyy-MM-dd".
     */
    public static String formatTime(Context context, long time) {
        return formatTime(context, time, System.currentTimeMillis());
    }

    static String formatTime(Context context, long time, long now) {
        long diff = now - time;
        if (diff < MINUTE) {
            return context.getString(R.string.utils_time_just_now);
        }
        if (diff < HOUR) {
            return context.getString(R.string.utils_time_minutes_ago, (int) (diff / MINUTE));
        }
        if (diff < DAY) {
            return context.getString(R.string.utils_time_hours_ago, (int) (diff / HOUR));
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(now);
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(then, yesterday)) {
            return context.getString(R.string.utils_time_yesterday, format("HH:mm", time));
        }
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(now);
        if (then.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
            return format("MM-dd", time);
        }
        return format("yyyy-MM-dd", time);
    }

    /**
     * Milliseconds to whole seconds, rounded to the nearest: a countdown tick at 59 990 ms shows
     * 60, one at 1 400 ms shows 1.
     */
    public static long toSeconds(long millis) {
        return (millis + 500) / 1000;
    }

    /**
     * A length in seconds as "mm:ss", or "h:mm:ss" from one hour up: 75 gives "01:15", 3725
     * gives "1:02:05". Negative lengths show as "00:00".
     */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * A file name stem from a time, "yyyyMMdd_HHmmss".
     */
    public static String formatFileName(long time) {
        return format("yyyyMMdd_HHmmss", time);
    }

    public static boolean isToday(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return isSameDay(then, Calendar.getInstance());
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }
}

package cn.welsadex.course.utils;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeUtils2Test {

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void postTimeIsRelativeToNow() {
        Context context = RuntimeEnvironment.getApplication();
        long now = at(2024, 3, 10, 12, 0);
        assertEquals("刚刚", TimeUtils2.formatTime(context, now - 30 * 1000L, now));
        assertEquals("刚刚", TimeUtils2.formatTime(context, now + 60 * 1000L, now));
        assertEquals("5分钟前", TimeUtils2.formatTime(context, now - 5 * 60 * 1000L - 1, now));
        assertEquals("3小时前", TimeUtils2.formatTime(context, now - 3 * 3600 * 1000L, now));
        assertEquals("昨天 08:05", TimeUtils2.formatTime(context, at(2024, 3, 9, 8, 5), now));
        assertEquals("01-02", TimeUtils2.formatTime(context, at(2024, 1, 2, 9, 0), now));
        assertEquals("2023-12-31", TimeUtils2.formatTime(context, at(2023, 12, 31, 23, 0), now));
    }

    @Test
    public void countdownSecondsAndDurations() {
        assertEquals(60, TimeUtils2.toSeconds(59990));
        assertEquals(1, TimeUtils2.toSeconds(1400));
        assertEquals("01:15", TimeUtils2.formatDuration(75));
        assertEquals("1:02:05", TimeUtils2.formatDuration(3725));
        assertEquals("00:00", TimeUtils2.formatDuration(-3));
    }

    @Test
    public void todayIsTheCalendarDay() {
        assertTrue(TimeUtils2.isToday(System.currentTimeMillis()));
        assertFalse(TimeUtils2.isToday(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
    }
}

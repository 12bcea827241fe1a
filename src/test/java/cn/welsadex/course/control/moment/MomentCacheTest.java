package cn.welsadex.course.control.moment;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class MomentCacheTest {

    @Test
    public void countsAreKeptPerUserAndCircleUntilReset() {
        Context context = RuntimeEnvironment.getApplication();
        MomentCache.setUserMomentNum(context, "u1", "m1", 12);
        MomentCache.setDiscussNum(context, "u1", "m1", 5);
        MomentCache.setHomepageUserNum(context, "u1", "m1", 10);
        MomentCache.setHomepageOpenTime(context, "u1", "m1", 1000L);

        assertEquals(12, MomentCache.getUserMomentNum(context, "u1", "m1"));
        assertEquals(5, MomentCache.getDiscussNum(context, "u1", "m1"));
        assertEquals(10, MomentCache.getHomepageUserNum(context, "u1", "m1"));
        assertEquals(1000L, MomentCache.getHomepageOpenTime(context, "u1", "m1"));
        // nothing is known for another user or another circle
        assertEquals(-1, MomentCache.getDiscussNum(context, "u2", "m1"));
        assertEquals(-1, MomentCache.getUserMomentNum(context, "u1", "m2"));

        // quitting a circle forgets its counts, and the open time falls back to now
        long before = System.currentTimeMillis();
        MomentCache.resetMomentCounts(context, "u1", "m1");
        assertEquals(-1, MomentCache.getUserMomentNum(context, "u1", "m1"));
        assertEquals(-1, MomentCache.getDiscussNum(context, "u1", "m1"));
        assertEquals(-1, MomentCache.getHomepageUserNum(context, "u1", "m1"));
        assertTrue(MomentCache.getHomepageOpenTime(context, "u1", "m1") >= before);
    }
}

package cn.welsadex.course.control.push;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Unread counts are kept per user and per kind of message. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class UnreadCountStorageTest {

    @Test
    public void countsArePerUserAndKind() {
        Context context = RuntimeEnvironment.getApplication();
        UnreadCountStorage.setCommentCount(context, "u1", 3);
        UnreadCountStorage.setCommentCount(context, "u2", 5);
        UnreadCountStorage.setLikeCollectionCount(context, "u1", 2);
        UnreadCountStorage.setNotifyCount(context, "u1", 7);

        UnreadCountStorage.setCommentCount(context, "u1", 0);

        assertEquals(0, UnreadCountStorage.getCommentCount(context, "u1"));
        assertEquals(5, UnreadCountStorage.getCommentCount(context, "u2"));
        assertEquals(2, UnreadCountStorage.getLikeCollectionCount(context, "u1"));
        assertEquals(7, UnreadCountStorage.getNotifyCount(context, "u1"));
        assertEquals(0, UnreadCountStorage.getNotifyCount(context, "u2"));
    }
}

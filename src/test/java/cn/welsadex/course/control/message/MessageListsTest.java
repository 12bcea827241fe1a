package cn.welsadex.course.control.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import cn.welsadex.course.R;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.control.message.comment.CommentActivity;
import cn.welsadex.course.control.message.likefavorite.LikeFavoriteActivity;
import cn.welsadex.course.control.message.notification.NotificationActivity;
import cn.welsadex.course.control.push.UnreadCountStorage;
import cn.welsadex.course.domain.entity.user.User;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * The three lists the message center opens, each on the server's messages of its kind; showing a
 * list clears its unread counter and leaves the others.
 */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MessageListsTest {

    private Context app;
    private Activity caller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AccountTests.signIn("u1", "s1");
        UnreadCountStorage.setCommentCount(app, "u1", 3);
        UnreadCountStorage.setLikeCollectionCount(app, "u1", 2);
        UnreadCountStorage.setNotifyCount(app, "u1", 7);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AccountTests.resetApp();
    }

    @Test
    public void commentsListShowsDiscussionRepliesAndClearsTheCommentCount() throws Exception {
        BackendServer.start(new File("src/test/resources/messages/comment"));
        CommentActivity.start(caller);
        Activity activity = Robolectric.buildActivity(CommentActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        waitForText(activity, "小明");
        assertTrue(hasText(activity.getWindow().getDecorView(), "小明"));
        assertTrue(BackendServer.requests().toString().contains("msgType=discussion"));
        assertEquals(0, UnreadCountStorage.getCommentCount(app, "u1"));
        assertEquals(7, UnreadCountStorage.getNotifyCount(app, "u1"));
    }

    @Test
    public void notificationsListShowsSystemMessagesAndClearsTheNotifyCount() throws Exception {
        BackendServer.start(new File("src/test/resources/messages/notification"));
        NotificationActivity.start(caller);
        Activity activity = Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        waitForText(activity, "新课程上线了");
        assertTrue(hasText(activity.getWindow().getDecorView(), "新课程上线了"));
        assertEquals(0, UnreadCountStorage.getNotifyCount(app, "u1"));
        assertEquals(3, UnreadCountStorage.getCommentCount(app, "u1"));
    }

    /** A message deleted from a full first page moves the next page one row earlier (20 listed, 1 deleted: 19). */
    @Test
    public void aPullUpAfterADeleteAsksForThePageAfterTheRowsLeft() throws Exception {
        BackendServer.start(new File("src/test/resources/messages/notification"));
        NotificationActivity.start(caller);
        Activity activity = Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        waitForText(activity, "新课程上线了");
        ListView list = (ListView) activity.findViewById(R.id.listview);
        int rows = list.getCount();
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        for (int i = 0; i < 100 && list.getCount() == rows; i++) {
            idle();
        }
        BackendServer.requests().clear();
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        for (int i = 0; i < 100 && !BackendServer.requests().toString().contains("msgType=system"); i++) {
            idle();
        }
        assertTrue(BackendServer.requests().toString().contains("start=19"));
    }

    @Test
    public void likesListShowsWhoLikedAndClearsTheLikeCount() throws Exception {
        BackendServer.start(new File("src/test/resources/messages/like"));
        LikeFavoriteActivity.start(caller);
        Activity activity = Robolectric.buildActivity(LikeFavoriteActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        waitForText(activity, "小红");
        assertTrue(hasText(activity.getWindow().getDecorView(), "小红"));
        for (int i = 0; i < 100 && UnreadCountStorage.getLikeCollectionCount(app, "u1") != 0; i++) {
            idle();
        }
        assertEquals(0, UnreadCountStorage.getLikeCollectionCount(app, "u1"));
        assertEquals(3, UnreadCountStorage.getCommentCount(app, "u1"));
    }

    @Test
    public void signedOutNoListOpens() throws Exception {
        AccountTests.resetApp();
        CommentActivity.start(caller);
        LikeFavoriteActivity.start(caller);
        NotificationActivity.start(caller);
        assertEquals(null, shadowOf(caller).getNextStartedActivity());
    }

    private static void waitForText(Activity activity, String text) throws InterruptedException {
        for (int i = 0; i < 200 && !hasText(activity.getWindow().getDecorView(), text); i++) {
            idle();
        }
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown()) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}

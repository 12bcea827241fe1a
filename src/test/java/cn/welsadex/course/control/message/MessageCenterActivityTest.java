package cn.welsadex.course.control.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.MainActivity;
import cn.welsadex.course.R;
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

/**
 * The message center as its static start opens it for a signed-in user.
 */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MessageCenterActivityTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start(new File("src/test/resources/account/login"));
    }

    @After
    public void tearDown() throws Exception {
        AccountTests.resetApp();
    }

    @Test
    public void showsTheStoredUnreadCountsAndOpensEachEntry() {
        Context app = RuntimeEnvironment.getApplication();
        AccountTests.signIn("u1", "s1");
        UnreadCountStorage.setCommentCount(app, "u1", 3);
        UnreadCountStorage.setLikeCollectionCount(app, "u1", 0);
        UnreadCountStorage.setNotifyCount(app, "u1", 7);

        Activity center = openCenter();

        assertEquals("3", ((TextView) center.findViewById(R.id.message_center_comment_count)).getText().toString());
        assertEquals(View.GONE, center.findViewById(R.id.message_center_like_favorite_count).getVisibility());
        assertEquals("7", ((TextView) center.findViewById(R.id.message_center_notification_count)).getText().toString());

        assertEquals(CommentActivity.class.getName(), opened(center, R.id.message_center_comment));
        assertEquals(LikeFavoriteActivity.class.getName(), opened(center, R.id.message_center_like_favorite));
        assertEquals(NotificationActivity.class.getName(), opened(center, R.id.message_center_notification));
    }

    @Test
    public void showsTheUnreadCountsTheServerAnswers() throws Exception {
        BackendServer.start(new File("src/test/resources/messages/unread"));
        AccountTests.signIn("u1", "s1");
        Activity center = openCenter();
        TextView comments = (TextView) center.findViewById(R.id.message_center_comment_count);
        for (int i = 0; i < 200 && comments.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("2", comments.getText().toString());
        assertEquals("3", ((TextView) center.findViewById(R.id.message_center_like_favorite_count)).getText().toString());
        assertEquals("1", ((TextView) center.findViewById(R.id.message_center_notification_count)).getText().toString());
    }

    @Test
    public void opensFromTheMeTabForASignedInUser() {
        Context app = RuntimeEnvironment.getApplication();
        AccountTests.signIn("u1", "s1");
        Intent intent = new Intent(app, MainActivity.class).putExtra("tab", 3);
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(MessageCenterActivity.class.getName(), opened(main, R.id.my_messenger_layout));
    }

    private static Activity openCenter() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MessageCenterActivity.start(caller);
        return Robolectric.buildActivity(MessageCenterActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    private static String opened(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}

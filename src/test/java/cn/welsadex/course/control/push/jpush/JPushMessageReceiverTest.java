package cn.welsadex.course.control.push.jpush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.MainActivity;
import cn.welsadex.course.control.discover.topic.TopicDetailActivity;
import cn.welsadex.course.domain.entity.topic.Topic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** A JPush custom message becomes a notification; its click opens the main screen and the message's topic over it. */
@RunWith(AppTestRunner.class)
public class JPushMessageReceiverTest {

    @Test
    public void topicMessageShowsNotificationWhoseClickOpensTheTopic() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // a message of a type the parser does not know shows nothing
        receive(app, "{\"mType\":99,\"_id\":\"m0\",\"content\":{\"digest\":\"?\"}}");
        assertEquals(0, notifications.size());

        receive(app, "{\"mType\":21,\"_id\":\"m1\",\"title\":\"新话题\",\"pushId\":\"p1\","
                + "\"content\":{\"topicId\":\"t7\",\"digest\":\"来聊聊手冲咖啡\"}}");
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("新话题", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("来聊聊手冲咖啡", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent topic = shadowOf(app).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("t7", ((Topic) topic.getParcelableExtra("topic")).getId());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static void receive(Application app, String message) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE, message));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package cn.welsadex.course.control.push.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.MainActivity;
import cn.welsadex.course.control.course.CourseDetailActivity;
import cn.welsadex.course.domain.entity.pushmessage.PushMsgCourseEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** A click on a push notification opens the main screen and, over it, what the message is about. */
@RunWith(AppTestRunner.class)
public class PushNotificationReceiverTest {
    private static final String CLICKED = "cn.welsadex.course.push.notification.action.action.clicked";

    @Test
    public void clickWithoutEntityOpensMainOnly() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(CLICKED).setPackage(app.getPackageName()).putExtra("other", 1));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void courseClickOpensMainThenTheCourse() {
        Application app = RuntimeEnvironment.getApplication();
        PushMsgCourseEntity entity = new PushMsgCourseEntity();
        entity.setCourseId("c42");
        app.sendBroadcast(new Intent(CLICKED).setPackage(app.getPackageName()).putExtra("KEY_ENTITY", entity));
        shadowOf(Looper.getMainLooper()).idle();

        // the last started first: the course, then the main screen under it
        Intent course = shadowOf(app).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("c42", course.getStringExtra("courseId"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}

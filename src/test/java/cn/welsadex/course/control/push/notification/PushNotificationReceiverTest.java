package cn.welsadex.course.control.push.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.MainActivity;
import cn.welsadex.course.control.commodity.SubjectDetailActivity;
import cn.welsadex.course.control.course.CourseDetailActivity;
import cn.welsadex.course.control.inappactivities.InAppActivitiesActivity;
import cn.welsadex.course.control.update.AppUpdateManager;
import cn.welsadex.course.domain.entity.pushmessage.PushMsgActivityEntity;
import cn.welsadex.course.domain.entity.pushmessage.PushMsgBaseEntity;
import cn.welsadex.course.domain.entity.pushmessage.PushMsgCourseEntity;
import cn.welsadex.course.domain.entity.pushmessage.PushMsgSubjectEntity;
import cn.welsadex.course.domain.entity.pushmessage.PushMsgUpdateApkEntity;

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
    /**
     * The other message kinds: an activity opens its page, a subject its detail, a comment-type message only the
     * main screen; an update message opens no screen but starts the download with its notification.
     */
    @Test
    public void otherMessageKindsOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        java.lang.reflect.Field instance = AppUpdateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        PushMsgActivityEntity activity = new PushMsgActivityEntity(13, "a1", "双十二活动", null);
        activity.setActivityUrl("https://www.service.example/activity/a1");
        Intent page = click(app, activity);
        assertEquals(InAppActivitiesActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.service.example/activity/a1", page.getStringExtra("url"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        PushMsgSubjectEntity subject = new PushMsgSubjectEntity(22, "s1", "专题", null);
        subject.setSubjectId("s9");
        Intent detail = click(app, subject);
        assertEquals(SubjectDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("s9", detail.getStringExtra("subject_id"));
        shadowOf(app).getNextStartedActivity();

        Intent main = click(app, new PushMsgBaseEntity(7, "r1", "新评论", null));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());

        PushMsgUpdateApkEntity update = new PushMsgUpdateApkEntity(2, "u1", "新版本", null);
        update.setApkUrl("https://app.service.example/apk/course-12.apk");
        update.setVersionCode(12);
        assertNull(click(app, update));
        Notification download = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(-1000);
        assertNotNull(download);
        AppUpdateManager.getInstance(app).onPackageAdded(app);
    }

    private static Intent click(Application app, PushMsgBaseEntity entity) {
        app.sendBroadcast(new Intent(CLICKED).setPackage(app.getPackageName()).putExtra("KEY_ENTITY", entity));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }
}

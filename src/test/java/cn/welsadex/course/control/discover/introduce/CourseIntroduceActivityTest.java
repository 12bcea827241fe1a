package cn.welsadex.course.control.discover.introduce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.control.account.LoginActivity;

/** The old course introduction opened with the intent its start(Context, String) builds. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CourseIntroduceActivityTest {

    @Test
    public void showsThePriceAndPagesAndSendsALoggedOutEnrollerToLogin() throws Exception {
        CourseIntroduceActivity activity = open();

        TextView price = (TextView) activity.findViewById(R.id.course_introduce_in_app_price);
        TextView title = (TextView) activity.findViewById(R.id.introduce_title_text);
        assertEquals("咖啡拉花", title.getText().toString());
        assertEquals("￥29.9", price.getText().toString());
        TextView original = (TextView) activity.findViewById(R.id.course_introduce_original_price);
        assertEquals(View.VISIBLE, original.getVisibility());
        assertEquals("￥59.9", original.getText().toString());
        assertEquals("报名课程", ((TextView) activity.findViewById(R.id.course_introduce_bottom_enroll)).getText().toString());
        // A course with a service has the service page as a fourth tab.
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.course_introduce_viewpager)).getAdapter().getCount());

        activity.findViewById(R.id.course_introduce_enroll_layout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void playTakesTheCoverOffThePlayerAndItsControls() throws Exception {
        CourseIntroduceActivity activity = open();
        View cover = activity.findViewById(R.id.player_outer_overlay_bg_imageview);
        View playPause = activity.findViewById(R.id.player_start_pause_btn_min);
        assertTrue(cover.isShown());

        activity.findViewById(R.id.player_outer_overlay_btn_imageview).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(cover.isShown());
        assertTrue(playPause.isShown());
        assertTrue(activity.findViewById(R.id.lock_overlay_button).isShown());
        assertTrue(activity.findViewById(R.id.player_overlay_full_screen).isShown());
    }

    /** Opens the course c200, whose introduction has a video, and waits for its detail page. */
    private static CourseIntroduceActivity open() throws Exception {
        BackendServer.start(new File("src/test/resources/course/introduce"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseIntroduceActivity.class)
                .putExtra("course_id", "c200");
        CourseIntroduceActivity activity = Robolectric.buildActivity(CourseIntroduceActivity.class, intent).setup().visible().get();
        TextView title = null;
        for (int i = 0; i < 200 && (title == null || title.getText().length() == 0); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            title = (TextView) activity.findViewById(R.id.introduce_title_text);
        }
        return activity;
    }
}

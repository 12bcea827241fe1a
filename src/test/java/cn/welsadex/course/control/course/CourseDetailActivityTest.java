package cn.welsadex.course.control.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.control.account.LoginActivity;

/** A course opened as its feeds open it (CourseDetailActivity.launch), on the backend stand-in's answers. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CourseDetailActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(new File("src/test/resources/course/detail"));
    }

    @Test
    public void showsTheCourseAndSendsALoggedOutBuyerToLogin() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class)
                .putExtra("courseId", "c100").putExtra("op_source", 1);
        CourseDetailActivity activity = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().visible().get();

        TextView title = (TextView) activity.findViewById(R.id.course_detail_title);
        for (int i = 0; i < 100 && title.getText().length() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals("手冲咖啡入门", title.getText().toString());
        assertEquals("咖啡老师", ((TextView) activity.findViewById(R.id.course_detail_author_name)).getText().toString());
        assertEquals("￥9.90", ((TextView) activity.findViewById(R.id.course_detail_price)).getText().toString());
        assertEquals("￥19.90", ((TextView) activity.findViewById(R.id.course_detail_original_price)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.course_detail_price_layout).getVisibility());
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertTrue(list.getAdapter().getCount() >= 2);

        activity.findViewById(R.id.course_detail_purchase_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}

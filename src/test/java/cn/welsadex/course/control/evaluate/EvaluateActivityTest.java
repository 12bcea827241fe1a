package cn.welsadex.course.control.evaluate;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.user.User;

/** The evaluate screen as the study screen's menu opens it (the course under "COURSE_ID"). */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EvaluateActivityTest {

    @After
    public void logout() {
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication());
    }

    private static EvaluateActivity open(String data) throws Exception {
        BackendServer.start(new File(data));
        AccountTests.signIn("u1", "t1");
        Course course = new Course();
        course.setId("c100");
        course.setAvgRatting(4.5f);
        course.setNumSubscribers(30);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluateActivity.class).putExtra("COURSE_ID", course);
        EvaluateActivity activity = Robolectric.buildActivity(EvaluateActivity.class, intent).setup().visible().get();
        View loading = activity.findViewById(R.id.loading_view);
        for (int i = 0; i < 200 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return activity;
    }

    @Test
    public void showsTheRatingAndNoSubmitOnceEvaluated() throws Exception {
        EvaluateActivity activity = open("src/test/resources/course/evaluate");

        assertEquals(String.join("\n", BackendServer.requests()), View.VISIBLE, activity.findViewById(R.id.evaluate_data).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.evaluate_button).getVisibility());
        assertEquals("平均评分 4.5", ((TextView) activity.findViewById(R.id.evaluate_rating_text)).getText().toString());
        assertEquals("30人在学", ((TextView) activity.findViewById(R.id.evaluate_subscribers_text)).getText().toString());
    }

    @Test
    public void aFailedCheckShowsTheRetryView() throws Exception {
        EvaluateActivity activity = open("src/test/resources/course/none");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.load_failed_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.evaluate_data).getVisibility());
    }
}

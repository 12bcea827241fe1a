package cn.welsadex.course.control.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.domain.entity.course.Course;

/** The old study screen opened with the intent its start(Context, Course) builds. */
@RunWith(AppTestRunner.class)
public class CourseStudyActivityTest {

    @Test
    public void opensOnTheCatalogOfTheCourse() {
        Course course = new Course();
        course.setId("c200");
        course.setTitle("咖啡拉花");
        course.setNumLectures(12);
        course.setProgress(0.25f);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseStudyActivity.class).putExtra("course", course);
        CourseStudyActivity activity = Robolectric.buildActivity(CourseStudyActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.course_study_viewpager);
        assertEquals(1, pager.getCurrentItem());
        // Without a service the course has three pages: detail, catalog, evaluation.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("共12讲", ((TextView) activity.findViewById(R.id.catalog_lectures_text)).getText().toString());
        assertEquals("已学习 25%", ((TextView) activity.findViewById(R.id.catalog_progress_text)).getText().toString());
        assertTrue(activity.getSupportActionBar() != null);
    }
}

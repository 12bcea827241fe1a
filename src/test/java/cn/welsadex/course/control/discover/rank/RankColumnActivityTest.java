package cn.welsadex.course.control.discover.rank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.course.CourseDetailActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;

import backend.BackendServer;

/** The older rank column lists the server's courses through the shared course list adapter. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RankColumnActivityTest {

    @Test
    public void rankColumnListsServerCourses() throws Exception {
        BackendServer.start(new File("src/test/resources/discover"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        RankColumnActivity.start(caller, "r1", "本周热门");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        RankColumnActivity activity = Robolectric.buildActivity(RankColumnActivity.class, intent).setup().get();
        XListView list = (XListView) activity.findViewById(R.id.gridlistview);
        for (int i = 0; i < 200 && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        View second = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("手冲咖啡入门", ((TextView) second.findViewById(R.id.purchase_course_title)).getText().toString());
        second.performClick();
        Intent course = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("k2", course.getStringExtra("courseId"));
    }
}

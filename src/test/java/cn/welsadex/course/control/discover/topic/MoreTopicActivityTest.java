package cn.welsadex.course.control.discover.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.domain.entity.topic.Topic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;

import backend.BackendServer;

/** More topics: the server's topics listed; the next page continues where the server's page ended. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MoreTopicActivityTest {

    @Test
    public void listsTopicsAndLoadsTheNextPageFromTheServersEnd() throws Exception {
        BackendServer.start(new File("src/test/resources/discover"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MoreTopicActivity.start(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        MoreTopicActivity activity = Robolectric.buildActivity(MoreTopicActivity.class, intent).setup().get();
        XListView list = (XListView) activity.findViewById(R.id.listview);
        waitForRows(list, 2);
        ListAdapter rows = list.getAdapter();
        View first = rows.getView(list.getHeaderViewsCount(), null, list);
        assertEquals("周末烘焙", ((TextView) first.findViewById(R.id.more_topic_title)).getText().toString());
        assertEquals("烤一盘软曲奇", ((TextView) first.findViewById(R.id.more_topic_description)).getText().toString());
        first.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("t1", ((Topic) opened.getParcelableExtra("topic")).getId());

        List<String> before = new ArrayList<String>(BackendServer.requests());
        activity.onLoadMore();
        waitForRows(list, 4);
        String next = null;
        for (String request : BackendServer.requests()) {
            if (!before.contains(request) && request.contains("/course/topics")) {
                next = request;
            }
        }
        assertTrue(next, next.contains("start=26") && next.contains("end=46") && next.contains("sequenceId=seq7"));
    }

    private static void waitForRows(XListView list, int count) throws InterruptedException {
        for (int i = 0; i < 200 && (list.getAdapter() == null
                || list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() < count); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}

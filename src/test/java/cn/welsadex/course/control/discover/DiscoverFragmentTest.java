package cn.welsadex.course.control.discover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.MainActivity;
import cn.welsadex.course.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;

import backend.BackendServer;

/** The discover tab lists the topics and category rows the server answers. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DiscoverFragmentTest {

    @Test
    public void discoverTabListsTopicsAndCategories() throws Exception {
        BackendServer.start(new File("src/test/resources/discover"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.tab_discover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DiscoverFragment discover = null;
        RecyclerView topics = null;
        for (int i = 0; i < 200 && (topics == null || topics.getAdapter() == null
                || topics.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (main.getCurrentTabFragment() instanceof DiscoverFragment) {
                discover = (DiscoverFragment) main.getCurrentTabFragment();
                topics = (RecyclerView) discover.getView().findViewById(R.id.discover_topic_recycleview);
            }
        }
        assertEquals(2, topics.getAdapter().getItemCount());
        ListView list = (ListView) discover.getView().findViewById(R.id.listview);
        int rows = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        // two categories share one row of two pictures
        assertEquals(1, rows);
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }
}

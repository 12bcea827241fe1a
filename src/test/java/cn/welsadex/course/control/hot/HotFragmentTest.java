package cn.welsadex.course.control.hot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.welsadex.course.MainActivity;
import cn.welsadex.course.R;
import cn.welsadex.course.control.recommend.CourseRecommendFragment;
import cn.welsadex.course.domain.entity.course.CourseItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import cn.welsadex.course.AppTestRunner;

import backend.BackendServer;

/** The home tab's hot feed: category tabs and the recommended courses, as the server answers them. */
@RunWith(AppTestRunner.class)
public class HotFragmentTest {

    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        if (parent != null && parent.getChildFragmentManager().getFragments() != null) {
            for (Fragment f : parent.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f)) {
                    return type.cast(f);
                }
            }
        }
        return null;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof CourseItem) {
                titles.add(((CourseItem) adapter.getItem(i)).getTitle());
            }
        }
        return titles;
    }

    @Test
    public void homeListsHotCategoriesAndRecommendedCourses() throws Exception {
        BackendServer.start(new File("src/test/resources/start-data"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        HotFragment hot = null;
        ListView list = null;
        for (int i = 0; i < 200 && titles(list).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            hot = child(main.getCurrentTabFragment(), HotFragment.class);
            CourseRecommendFragment recommend = child(hot, CourseRecommendFragment.class);
            if (recommend != null && recommend.getView() != null) {
                list = (ListView) recommend.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
            }
        }
        assertEquals(Arrays.asList("十分钟学会手冲咖啡", "零基础水彩：画一片银杏叶", "家常红烧肉的三个关键"), titles(list));
        ViewPager pager = (ViewPager) hot.getView().findViewById(R.id.id_stickynavlayout_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("推荐", pager.getAdapter().getPageTitle(0));
        assertEquals("美食", pager.getAdapter().getPageTitle(1));
    }
}

package cn.welsadex.course.control.discover.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;

import backend.BackendServer;

/** A category opened by its id shows the title and digest the server answers for it. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CategoryDetailActivityTest {

    @Test
    public void categoryOpenedByIdShowsServerTitle() throws Exception {
        BackendServer.start(new File("src/test/resources/discover"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CategoryDetailActivity.start(caller, "c1", 0, 0);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        CategoryDetailActivity activity = Robolectric.buildActivity(CategoryDetailActivity.class, intent).setup().get();
        TextView digest = (TextView) activity.findViewById(R.id.topic_detail_desctiption);
        for (int i = 0; i < 200 && digest.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("从家常菜到烘焙", digest.getText().toString());
        // without a detail picture the title goes to the title bar
        LImageRTextTitle titleBar = (LImageRTextTitle) activity.findViewById(R.id.titleBar);
        assertEquals("美食", titleBar.getTitleView().getText().toString());
    }

    /** The first tab lists the category's hot courses, the second its new ones. */
    @Test
    public void hotAndNewTabsListTheirOwnCourses() throws Exception {
        BackendServer.start(new File("src/test/resources/discover"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CategoryDetailActivity.start(caller, "c1", 0, 0);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        CategoryDetailActivity activity = Robolectric.buildActivity(CategoryDetailActivity.class, intent).setup().visible().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.id_stickynavlayout_viewpager);
        assertEquals("十分钟早餐", firstCourseTitle(activity, pager, 0));
        pager.setCurrentItem(1);
        assertEquals("新手蛋糕卷", firstCourseTitle(activity, pager, 1));
    }

    /** Loading more asks for the page after the courses listed; a pull down starts over. */
    @Test
    public void loadMoreContinuesAfterTheListedCoursesAndRefreshStartsOver() throws Exception {
        BackendServer.start(new File("src/test/resources/discover"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CategoryDetailActivity.start(caller, "c1", 0, 0);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        CategoryDetailActivity activity = Robolectric.buildActivity(CategoryDetailActivity.class, intent).setup().visible().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.id_stickynavlayout_viewpager);
        firstCourseTitle(activity, pager, 0);
        CategoryCourseListFragment hot = (CategoryCourseListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":0");
        int before = BackendServer.requests().size();
        hot.onLoadMore();
        String more = nextHotRequest(before);
        assertTrue(more, more.contains("start=1") && more.contains("end=21"));
        before = BackendServer.requests().size();
        hot.onRefresh();
        String refresh = nextHotRequest(before);
        assertTrue(refresh, refresh.contains("start=0") && refresh.contains("end=20"));
    }

    /** The first hot-courses request the server saw after the first {@code before} requests. */
    private static String nextHotRequest(int before) throws Exception {
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            List<String> requests = new ArrayList<String>(BackendServer.requests());
            for (String request : requests.subList(before, requests.size())) {
                if (request.contains("/category/hot-courses")) {
                    return request;
                }
            }
        }
        return "none";
    }

    private static String firstCourseTitle(CategoryDetailActivity activity, ViewPager pager, int tab) throws Exception {
        ListView list = null;
        for (int i = 0; i < 200 && (list == null || list.getAdapter() == null
                || list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + tab);
            if (page != null && page.getView() != null) {
                list = (ListView) page.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
            }
        }
        return ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.purchase_course_title)).getText().toString();
    }
}

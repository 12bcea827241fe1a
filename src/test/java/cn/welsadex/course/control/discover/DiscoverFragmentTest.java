package cn.welsadex.course.control.discover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;

import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.MainActivity;
import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.ProgressWebView;
import cn.welsadex.course.control.commodity.SubjectDetailActivity;
import cn.welsadex.course.control.course.CourseDetailActivity;
import cn.welsadex.course.control.discover.topic.TopicDetailActivity;
import cn.welsadex.course.control.inappactivities.InAppActivitiesActivity;
import cn.welsadex.course.control.personal.page.PersonalPageActivity;
import cn.welsadex.course.domain.entity.topic.Topic;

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

    /** A banner tap opens the screen of the banner's type: course, person, topic, in-app web page. */
    @Test
    public void bannerTapOpensTheScreenOfItsType() throws Exception {
        BackendServer.start(new File("src/test/resources/discover"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.tab_discover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DiscoverFragment discover = null;
        ViewPager banners = null;
        for (int i = 0; i < 200 && (banners == null || banners.getAdapter().getCount() < 4); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (main.getCurrentTabFragment() instanceof DiscoverFragment) {
                discover = (DiscoverFragment) main.getCurrentTabFragment();
                banners = (ViewPager) discover.getView().findViewById(R.id.discover_banner_viewpager);
            }
        }
        assertEquals(4, banners.getAdapter().getCount());

        discover.onItemTap(0);
        Intent course = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("k1", course.getStringExtra("courseId"));

        discover.onItemTap(1);
        Intent person = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalPageActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("u1", person.getStringExtra("user_id"));

        discover.onItemTap(2);
        Intent topic = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("t1", ((Topic) topic.getParcelableExtra("topic")).getId());

        discover.onItemTap(3);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(InAppActivitiesActivity.class.getName(), page.getComponent().getClassName());
        InAppActivitiesActivity web = Robolectric.buildActivity(InAppActivitiesActivity.class, page).setup().get();
        ProgressWebView webView = (ProgressWebView) web.findViewById(R.id.base_webview);
        assertEquals("https://m.example.com/act/spring", shadowOf(webView.getWebView()).getLastLoadedUrl());
    }

    /** Recommended users show as rows of their own; a row opens the person's page. */
    @Test
    public void recommendedUsersShowAsRows() throws Exception {
        ListView list = openDiscoverList("src/test/resources/discover-users");
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("小林", ((TextView) row.findViewById(R.id.discover_expect_info_line1_text)).getText().toString());
        assertEquals("烘焙老师", ((TextView) row.findViewById(R.id.discover_expect_info_line2_text)).getText().toString());
        row.findViewById(R.id.discover_expect_content_layout).performClick();
        Intent person = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalPageActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("u1", person.getStringExtra("user_id"));
    }

    /** Subjects show in one row of their own; a subject opens its page. */
    @Test
    public void subjectsShowInTheirRow() throws Exception {
        ListView list = openDiscoverList("src/test/resources/discover-subjects");
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        View subject = ((RecyclerView) row.findViewById(R.id.subject_recycleview)).getChildAt(0);
        assertEquals("烘焙好物", ((TextView) subject.findViewById(R.id.subject_text)).getText().toString());
        subject.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(SubjectDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("s1", page.getStringExtra("subject_id"));
    }

    private MainActivity main;

    /** Opens the discover tab on the server's answers in data and waits until its list holds rows. */
    private ListView openDiscoverList(String data) throws Exception {
        BackendServer.start(new File(data));
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.tab_discover).performClick();
        ListView list = null;
        for (int i = 0; i < 200 && (list == null
                || list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (main.getCurrentTabFragment() instanceof DiscoverFragment) {
                list = (ListView) main.getCurrentTabFragment().getView().findViewById(R.id.listview);
            }
        }
        return list;
    }
}

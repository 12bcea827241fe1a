package cn.welsadex.course.control.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.MainActivity;
import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.course.CourseItem;
import cn.welsadex.course.domain.entity.user.User;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The user's own lists, each opened from its entry on the Me tab, show the courses the server answers.
 */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MyListsTest {

    private Activity main;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        BackendServer.start(new File("src/test/resources/account/login"));
        User user = new User();
        user.setId("u1");
        user.setToken("s1");
        user.setName("小明");
        AccountManager.getInstance().loginUser(RuntimeEnvironment.getApplication(), user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", 3);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AccountTests.resetApp();
    }

    @Test
    public void myPublishShowsMyCourses() throws Exception {
        ListAdapter list = listOpenedBy(R.id.my_post_layout, 2);
        assertEquals("我的手冲咖啡课", ((CourseItem) list.getItem(0)).getTitle());
        assertEquals("小明", ((CourseItem) list.getItem(1)).getAuthor().getName());
    }

    @Test
    public void myRepostShowsMyReposts() throws Exception {
        ListAdapter list = listOpenedBy(R.id.my_repost_layout, 1);
        assertEquals("转发的红烧肉课", ((CourseItem) list.getItem(0)).getTitle());
    }

    @Test
    public void myFavoritesShowTheFavoriteCoursesTwoARowAndEnterEditMode() throws Exception {
        ListAdapter rows = listOpenedBy(R.id.my_collection_layout, 2);
        assertEquals("收藏的摄影课", ((Course) rows.getItem(0)).getTitle());
        assertEquals(2, ((ViewGroup) rows.getView(0, null, (ViewGroup) screen.findViewById(R.id.listview))).getChildCount());

        TextView edit = (TextView) screen.findViewById(R.id.title_next_text);
        assertEquals("编辑", edit.getText().toString());
        edit.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.edit_layout).getVisibility());
    }

    @Test
    public void myPurchasesShowThePurchasedCourses() throws Exception {
        ListAdapter list = listOpenedBy(R.id.my_purchase_layout, 1);
        assertEquals("买下的烹饪课", ((Course) list.getItem(0)).getTitle());
    }

    /** Clicks the Me tab's entry, starts the screen it asks for, and waits for its list. */
    private ListAdapter listOpenedBy(int entry, int expected) throws Exception {
        main.findViewById(entry).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        screen = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        ListView listView = (ListView) screen.findViewById(R.id.listview);
        ListAdapter adapter = null;
        for (int i = 0; i < 200 && (adapter == null || adapter.getCount() < expected); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            adapter = listView.getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
        }
        assertEquals(BackendServer.requests().toString(), expected, adapter == null ? -1 : adapter.getCount());
        return adapter;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws Exception {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }
}

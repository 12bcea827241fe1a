package cn.welsadex.course.control.guide.likesetting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.domain.entity.user.User;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class PersonalPreferenceActivityTest {

    private PersonalPreferenceActivity activity;

    @Before
    public void setUp() throws Exception {
        BackendServer.start(new File("src/test/resources/account/login"));
        BackendServer.requests().clear();
        AccountTests.signIn("u1", "s1");
        activity = Robolectric.buildActivity(PersonalPreferenceActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AccountTests.resetApp();
    }

    @Test
    public void picksAnInterestAndSendsIt() throws Exception {
        interests().getChildAt(0).performClick();
        activity.findViewById(R.id.title_next_text).performClick();

        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(activity.isFinishing());
        assertTrue(sent("/user/category", "categories=c1"));
        assertArrayEquals(new String[]{"c1"}, AccountManager.getInstance().getCurrentUser().getCategoryIds());
    }

    @Test
    public void nothingPickedShowsTheMessageAndSendsNothing() throws Exception {
        interests();
        activity.findViewById(R.id.title_next_text).performClick();

        assertEquals(activity.getString(R.string.please_select_more_than_one_like), ShadowToast.getTextOfLatestToast());
        assertFalse(sent("/user/category", ""));
        assertFalse(activity.isFinishing());
    }

    /** Waits for the categories from the server and returns the grid's first row: both of them, three fit a row. */
    private ViewGroup interests() throws Exception {
        ListView grid = (ListView) activity.findViewById(R.id.listview);
        ListAdapter rows = ((HeaderViewListAdapter) grid.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < 100 && rows.getCount() < 1; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(1, rows.getCount());
        ViewGroup row = (ViewGroup) rows.getView(0, null, grid);
        assertEquals(2, row.getChildCount());
        return row;
    }

    private static boolean sent(String path, String part) {
        for (String request : BackendServer.requests()) {
            if (request.contains(path) && request.contains(part)) {
                return true;
            }
        }
        return false;
    }
}

package cn.welsadex.course.control.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** The old searchable result page, started by a search intent: it lists the server's courses and keeps the query. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SearchOnlineCourseResultActivityTest {

    @Test
    public void searchIntentListsCoursesAndKeepsTheQuery() throws Exception {
        BackendServer.start(new File("src/test/resources/search"));
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "咖啡")
                .setClass(RuntimeEnvironment.getApplication(), SearchOnlineCourseResultActivity.class);
        SearchOnlineCourseResultActivity page =
                Robolectric.buildActivity(SearchOnlineCourseResultActivity.class, search).setup().visible().get();

        for (int i = 0; i < 200 && page.courses == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, page.courses.size());
        assertEquals("十分钟学会手冲咖啡", page.courses.get(0).getTitle());
        assertEquals(View.VISIBLE, page.findViewById(R.id.listview).getVisibility());

        Cursor recent = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://cn.welsadex.course.SearchOnlineCourseHistoryProvider/suggestions"),
                null, null, null, null);
        assertTrue(recent.moveToFirst());
        assertEquals("咖啡", recent.getString(recent.getColumnIndex("query")));
        recent.close();
    }
}

package cn.welsadex.course.control.commodity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.CommonWebViewActivity;
import cn.welsadex.course.common.widget.ProgressWebView;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import backend.BackendServer;

/** Subjects: the server's list, a link subject opens its web page, and the list is kept for a failing server. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SubjectActivityTest {

    @Test
    public void listsSubjectsAndKeepsThemWhenTheServerFails() throws Exception {
        BackendServer.start(new File("src/test/resources/discover"));
        ActivityController<SubjectActivity> first = open();
        XListView list = (XListView) first.get().findViewById(R.id.listview);
        waitForRows(list, 3);
        View link = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("春季花器", ((TextView) link.findViewById(R.id.subject_title)).getText().toString());
        link.performClick();
        Intent page = shadowOf(first.get()).getNextStartedActivity();
        CommonWebViewActivity web = Robolectric.buildActivity(CommonWebViewActivity.class, page).setup().get();
        ProgressWebView webView = (ProgressWebView) web.findViewById(R.id.base_webview);
        assertEquals("https://m.example.com/subject/s2", shadowOf(webView.getWebView()).getLastLoadedUrl());
        first.pause().stop().destroy();

        // the server now answers nothing: the cached first page stays on screen, without the failed view
        BackendServer.start(new File("src/test/resources/discover/none"));
        ActivityController<SubjectActivity> second = open();
        XListView cached = (XListView) second.get().findViewById(R.id.listview);
        waitForRows(cached, 3);
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListAdapter rows = cached.getAdapter();
        View row = rows.getView(cached.getHeaderViewsCount(), null, cached);
        assertEquals("烘焙好物", ((TextView) row.findViewById(R.id.subject_title)).getText().toString());
        assertEquals(View.GONE, second.get().findViewById(R.id.load_failed_view).getVisibility());
        assertEquals(View.VISIBLE, cached.getVisibility());
    }

    @Test
    public void aRecycledRowShowsTheTitleOfASubjectWithoutCover() throws Exception {
        BackendServer.start(new File("src/test/resources/discover"));
        XListView list = (XListView) open().get().findViewById(R.id.listview);
        waitForRows(list, 3);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row = list.getAdapter().getView(list.getHeaderViewsCount() + 2, row, list);
        assertEquals("茶席布置", ((TextView) row.findViewById(R.id.subject_title)).getText().toString());
    }

    private static ActivityController<SubjectActivity> open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SubjectActivity.start(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(SubjectActivity.class, intent).setup();
    }

    private static void waitForRows(XListView list, int count) throws InterruptedException {
        for (int i = 0; i < 200 && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}

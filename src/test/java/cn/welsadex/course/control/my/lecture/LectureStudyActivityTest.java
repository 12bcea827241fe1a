package cn.welsadex.course.control.my.lecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.control.download.compat.course.ui.lecture.Lecture;
import cn.welsadex.course.domain.CourseDatabaseManager;

/** The old lecture viewer opened by a lecture id: the lecture comes from the server, then its article. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LectureStudyActivityTest {

    @Test
    public void fetchesTheLectureAndShowsItsArticle() throws Exception {
        BackendServer.start(new File("src/test/resources/course/lecture"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LectureStudyActivity.startById(caller, "l1");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        LectureStudyActivity activity = Robolectric.buildActivity(LectureStudyActivity.class, intent).setup().visible().get();

        ShadowWebView.LoadDataWithBaseURL page = null;
        for (int i = 0; i < 200 && page == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            WebView web = (WebView) activity.findViewById(R.id.article_lecture_webview);
            page = web == null ? null : shadowOf(web).getLastLoadDataWithBaseURL();
        }
        assertTrue(String.join("\n", BackendServer.requests()), page != null);
        assertTrue(page.data, page.data.contains("<p>中细研磨，像砂糖一样</p>"));
        assertEquals("l1", activity.lecture.getLectureId());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.load_failed_view).getVisibility());
    }

    @Test
    public void aLectureKeptOnThePhoneOpensFromTheDatabase() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Lecture kept = new Lecture();
        kept.setLectureId("l1");
        kept.setTitle("研磨");
        kept.setCourseId("c1");
        CourseDatabaseManager.getInstance(caller).getDaoSession().getLectureDao().insertOrReplace(kept);
        LectureStudyActivity.startById(caller, "l1");
        Lecture extra = shadowOf(caller).getNextStartedActivity().getParcelableExtra("lecture");
        assertEquals("l1", extra.getLectureId());
    }
}

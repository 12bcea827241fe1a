package cn.welsadex.course.control.newdonwload.ui;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.newdonwload.DownloadService;
import cn.welsadex.course.control.newdonwload.DownloadServiceTest;
import cn.welsadex.course.domain.dao.download.DownloadTask;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.entity.user.User;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import backend.BackendServer;

/** My downloads: a course queued from the detail screen shows as downloading, completes, then shows as downloaded. */
@RunWith(AppTestRunner.class)
public class DownloadManagerActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        BackendServer.start(new File("src/test/resources/download-data"));
        app = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setId("u1");
        user.setToken("token");
        AccountManager.getInstance().loginUser(app, user);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        CourseDatabase.getInstance(app).getDaoSession().getDownloadTaskDao().deleteAll();
    }

    /** Opened as the Me tab opens it. */
    private DownloadManagerActivity open() {
        android.app.Activity me = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        DownloadManagerActivity.start(me, 0, 3, 0);
        Intent intent = shadowOf(me).getNextStartedActivity();
        return Robolectric.buildActivity(DownloadManagerActivity.class, intent).setup().get();
    }

    @Test
    public void queuedCourseDownloadsAndMovesToDownloaded() throws Exception {
        DownloadServiceTest.queueCourse(app, "c1", "下载的课程");
        final DownloadManagerActivity activity = open();
        final View downloading = activity.findViewById(R.id.viewpager);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return find(downloading, "下载的课程") != null;
            }
        });
        assertNotNull(find(pageView(activity, 0), "下载的课程"));

        DownloadService.start(app);
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return find(pageView(activity, 1), "下载的课程") != null;
            }
        });

        assertEquals(1, load("c1").getSequence());
        assertNull(find(pageView(activity, 0), "下载的课程"));
        assertNotNull(find(pageView(activity, 1), "下载的课程"));
    }

    @Test
    public void tappingDownloadingCoursePausesIt() throws Exception {
        DownloadServiceTest.queueCourse(app, "c2", "暂停的课程");
        final DownloadManagerActivity activity = open();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return find(pageView(activity, 0), "暂停的课程") != null;
            }
        });
        View row = activity.findViewById(R.id.downloading_item_root_view);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, load("c2").getSequence());
        assertNotNull(find(pageView(activity, 0), "已暂停"));
    }

    private DownloadTask load(String id) {
        return (DownloadTask) CourseDatabase.getInstance(app).getDaoSession().getDownloadTaskDao().load(id);
    }

    private static View pageView(DownloadManagerActivity activity, int page) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + page).getView();
    }

    static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

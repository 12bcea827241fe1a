package cn.welsadex.course.control.newdonwload;

import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.domain.dao.download.DownloadTask;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.entity.user.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Connectivity broadcasts stop and restart queued course downloads; the failure notification opens the manager. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class DownloadReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        JobManagerHolder.init(app);
        AccountTests.signIn("u1", "token");
        CourseDatabase.getInstance(app).getDaoSession().getDownloadTaskDao().deleteAll();
    }

    @Test
    public void losingNetworkStopsQueuedDownloadAndWifiRestartsIt() {
        DownloadServiceTest.queueCourse(app, "c3", "排队的课程");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, load("c3").getSequence());

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra("networkInfo", wifi));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, load("c3").getSequence());
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(DownloadService.class.getName()));
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void failureNotificationClickOpensDownloadManager() throws Exception {
        DownloadNotification.showNotification(app, "课程", "下载失败", 0, true, null);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("cn.welsadex.course.control.newdonwload.ui.DownloadManagerActivity", opened.getComponent().getClassName());
        assertEquals(0, opened.getIntExtra("default_tab", -1));
    }

    private DownloadTask load(String id) {
        return CourseDatabase.getInstance(app).getDaoSession().getDownloadTaskDao().load(id);
    }
}

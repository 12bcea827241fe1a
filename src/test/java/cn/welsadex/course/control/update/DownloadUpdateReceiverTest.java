package cn.welsadex.course.control.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.utils.StoragePathUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * An update download: its notification, the installer it opens when the app's own package arrives, the notification's
 * click through DownloadUpdateReceiver, PACKAGE_ADDED of the app's own package ending it, and a download that is not
 * the app's package ending in a retry.
 */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DownloadUpdateReceiverTest {
    private static final int NOTIFICATION_ID = -1000;

    private Application app;
    private ShadowNotificationManager notifications;

    /** A fresh update manager over the update data, as at a new start. */
    @Before
    public void setUp() throws Exception {
        BackendServer.start(new File("src/test/resources/update"));
        app = RuntimeEnvironment.getApplication();
        java.lang.reflect.Field instance = AppUpdateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void downloadedUpdateIsInstalledFromItsNotification() throws Exception {
        AppUpdateManager.getInstance(app).startDownload(app, "https://app.service.example/apk/course-12.apk", 12, false);
        assertEquals("正在下载更新", title(notifications.getNotification(NOTIFICATION_ID)));

        Intent install = null;
        for (int i = 0; i < 200 && install == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
        }
        File apk = new File(StoragePathUtil.getApksPath(app) + "12.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // the finished download's notification opens the installer again through the receiver
        notifications.getNotification(NOTIFICATION_ID).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.fromFile(apk), shadowOf(app).getNextStartedActivity().getData());

        // another app's install changes nothing; the app's own ends the download and removes the file
        packageAdded(app, "com.example.other");
        assertNotNull(notifications.getNotification(NOTIFICATION_ID));
        packageAdded(app, app.getPackageName());
        assertNull(notifications.getNotification(NOTIFICATION_ID));
        assertFalse(apk.exists());
    }

    @Test
    public void aDownloadThatIsNotTheAppEndsInRetryNotAnotherDownload() throws Exception {
        // an intercepting portal answers the apk's address with its own page
        String url = "https://app.service.example/apk/course-13.apk";
        AppUpdateManager.getInstance(app).startDownload(app, url, 13, false);
        for (int i = 0; i < 100 && !title(notifications.getNotification(NOTIFICATION_ID)).startsWith("下载失败"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        Notification failed = notifications.getNotification(NOTIFICATION_ID);
        assertEquals("点击重试", failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        int downloads = 0;
        for (String request : BackendServer.requests()) {
            if (request.contains("/apk/course-13.apk")) {
                downloads++;
            }
        }
        assertEquals(1, downloads);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new File(StoragePathUtil.getApksPath(app) + "13.apk").exists());
    }

    /** PACKAGE_ADDED as the system hands it to the manifest's receiver. */
    private static void packageAdded(Application app, String packageName) {
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName))
                .setClass(app, DownloadUpdateReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }
}

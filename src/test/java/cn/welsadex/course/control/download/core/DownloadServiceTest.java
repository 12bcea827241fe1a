package cn.welsadex.course.control.download.core;

import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.domain.entity.user.User;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import backend.BackendServer;

/**
 * The legacy download service, started as MainApplication starts it on sign-in, downloads a lecture row of its
 * provider from the backend. (The plain Application: MainApplication installs the default EventBus, which a JVM
 * allows once.)
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class DownloadServiceTest {
    static final File DATA = new File("src/test/resources/download-data");

    @Test
    public void signInStartsServiceThatDownloadsLectureRow() throws Exception {
        BackendServer.start(DATA);
        Application app = RuntimeEnvironment.getApplication();
        JobManagerHolder.init(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ContentValues row = new ContentValues();
        row.put("uri", "http://app.service.example/media/lecture1.mp4");
        row.put("hint", new File(Environment.getExternalStorageDirectory(), "lectures").getPath() + "/");
        row.put("title", "第一课");
        row.put("lecture_ID", "l1");
        row.put("user_id", "u1");
        row.put("mimetype", "video/mp4");
        final Uri rowUri = app.getContentResolver().insert(DownloadContract.ALL_CONTENT_URI, row);

        AccountTests.signIn("u1", "token");
        // MainApplication.onEvent(UserEvent)
        Intent intent = new Intent();
        intent.setClass(app, DownloadService.class);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);

        long end = System.currentTimeMillis() + 15000;
        while (status(app, rowUri) != 200 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(200, status(app, rowUri));
        Cursor cursor = app.getContentResolver().query(rowUri, new String[]{"_data", "current_bytes"}, null, null, null);
        cursor.moveToFirst();
        File file = new File(cursor.getString(0));
        assertEquals(30000, cursor.getLong(1));
        cursor.close();
        assertTrue(file.getPath().endsWith("lecture1.mp4"));
        assertArrayEquals(Files.readAllBytes(new File(DATA, "media/lecture1.mp4").toPath()), Files.readAllBytes(file.toPath()));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        end = System.currentTimeMillis() + 5000;
        while (!completeShown(notifications) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(completeShown(notifications));
        service.destroy();
    }

    static boolean completeShown(NotificationManager manager) {
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if ("下载完成".equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return true;
            }
        }
        return false;
    }

    static int status(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"status"}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }
}

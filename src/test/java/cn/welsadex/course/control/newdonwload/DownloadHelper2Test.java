package cn.welsadex.course.control.newdonwload;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The task states the downloading list shows as failures, and the text each one gets. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class DownloadHelper2Test {

    @Test
    public void failedStatesAndTheirMessages() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(DownloadHelper2.isErrorState(0));
        assertFalse(DownloadHelper2.isErrorState(1));
        assertFalse(DownloadHelper2.isErrorState(2));
        assertTrue(DownloadHelper2.isErrorState(3));
        assertTrue(DownloadHelper2.isErrorState(12));
        assertFalse(DownloadHelper2.isErrorState(13));

        assertEquals("网络异常，下载失败", DownloadHelper2.getErrorMessage(app, 5));
        assertEquals("网络异常，下载失败", DownloadHelper2.getErrorMessage(app, 10));
        assertEquals("SD卡空间不足，下载失败", DownloadHelper2.getErrorMessage(app, 7));
        assertEquals("手机存储空间不足，下载失败", DownloadHelper2.getErrorMessage(app, 9));
        assertEquals("下载失败", DownloadHelper2.getErrorMessage(app, 11));
    }
}

package cn.welsadex.course.control.openpage;

import android.content.Context;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.common.file.FileUtils;
import cn.welsadex.course.utils.Logger;

import com.d.a.c.a.d_2;

import java.io.File;

/**
 * Process-wide singleton that runs at most one splash download at a time.
 */
public class SplashDownloader {
    private static SplashDownloader instance;

    private static final String TAG = SplashDownloader.class.getSimpleName();
    private d_2<File> callback;
    private Context context = MainApplication.getContext();
    private boolean downloading = false;
    private com.d.a.c.b_2<File> downloadTask;
    private com.d.a.a_2 fileDownloader = new com.d.a.a_2();
    private String filePath;
    private int progress = 0;

    /**
     * 198 before any callback, 199 while progress arrives, 200 on success, 400 on failure.
     */
    public int status = 198;

    public static SplashDownloader getInstance() {
        if (instance == null) {
            synchronized (SplashDownloader.class) {
                if (instance == null) {
                    instance = new SplashDownloader();
                }
            }
        }

        return instance;
    }

    private class DownloadCallback extends d_2<File> {

        @Override
        public void a(long total, long current, boolean isUploading) {
            status = 199;
            // For example, current 512 of total 2048 gives 25.
            final int newProgress = (int) ((float) current / total * 100);
            Logger.debug(TAG, " downloading " + newProgress);
            progress = newProgress;
        }

        @Override
        public void a(com.d.a.c.d_2<File> responseInfo) {
            Logger.debug(TAG, " on success " );
            downloading = false;
            // A null context makes setHasCache fall back to the application context.
            OpenPageCacheManager.setHasCache(null, true);
            progress = 100;
            status = 200;
        }

        @Override
        public void a(com.d.a.b.b_2 exception, String strMsg, long total, long current) {
            Logger.debug(TAG, " onFailure " + strMsg);
            downloading = false;
            OpenPageCacheManager.setHasCache(null, false);

            // The cache flag was just written false; the success path sets it true again and the
            // status to 200.
            if (exception != null && exception.a() == 416) {
                // 文件已经下载好, 执行成功回调
                a((com.d.a.c.d_2<File>) null);
                return;
            }

            int hasDownload = 0;
            // A value of -1 for either count skips the percentage, which is only logged.
            if (total != -1 && current != -1) {
                hasDownload = (int) ((float) current / total * 100);
            }

            Logger.info(TAG, "has download " + hasDownload);
            status = 400;
        }
    }

    private SplashDownloader() {}

    public void download(String url) {
        if (url == null) {
            return;
        }

        // A call made while a download is running is ignored, even with a different URL.
        if (downloading) {
            Logger.debug(TAG, " is downloading");
            return;
        }

        filePath = OpenPageCacheManager.getSplashFilePath(context);
        Logger.debug(TAG, " download update file path " + filePath);
        // Every download writes to this one path, so any earlier splash file is deleted first.
        FileUtils.deleteFile(filePath);

        callback = new DownloadCallback();
        downloading = true;
        downloadTask = fileDownloader.a(
                url,
                filePath,
                true,
                false,
                callback);
    }

}

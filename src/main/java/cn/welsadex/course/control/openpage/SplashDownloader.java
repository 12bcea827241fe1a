/*
 * Downloads the splash image to OpenPageCacheManager's file path with one shared HttpUtils, one
 * download at a time. download removes the old file and starts the request, and the callback
 * tracks progress and status. On success the callback sets the has_cache flag that lets the splash
 * screen show the file.
 */
package cn.welsadex.course.control.openpage;

import android.content.Context;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.common.file.FileUtils;
import cn.welsadex.course.utils.Logger;

import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class SplashDownloader {
    private static SplashDownloader instance;

    private static final String TAG = SplashDownloader.class.getSimpleName();
    private RequestCallBack<File> callback;
    private Context context = MainApplication.getAppContext();
    private boolean downloading = false;
    private com.lidroid.xutils.http.HttpHandler<File> downloadTask;
    private com.lidroid.xutils.HttpUtils fileDownloader = new com.lidroid.xutils.HttpUtils();
    private String filePath;
    private int progress = 0;

    /**
     * Starts at 198, becomes 199 while bytes arrive, 200 on success and 400 on any failure other
     * than code 416.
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

    private class DownloadCallback extends RequestCallBack<File> {

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            status = 199;
            // This is the percentage of the total; for example, 512 of 2048 bytes gives 25.
            final int newProgress = (int) ((float) current / total * 100);
            Logger.debug(TAG, " downloading " + newProgress);
            progress = newProgress;
        }

        @Override
        public void onSuccess(com.lidroid.xutils.http.ResponseInfo<File> responseInfo) {
            Logger.debug(TAG, " on success " );
            downloading = false;
            OpenPageCacheManager.setHasCache(null, true);
            progress = 100;
            status = 200;
        }

        @Override
        public void onFailure(com.lidroid.xutils.exception.HttpException exception, String strMsg) {
            Logger.debug(TAG, " onFailure " + strMsg);
            downloading = false;
            // The flag is cleared first; for code 416 the call to onSuccess below sets it back to
            // true and the status to 200.
            OpenPageCacheManager.setHasCache(null, false);

            if (exception != null && exception.getExceptionCode() == 416) {
                // 文件已经下载好, 执行成功回调
                onSuccess((com.lidroid.xutils.http.ResponseInfo<File>) null);
                return;
            }

            // progress still holds the last percentage from onLoading, so the log shows how far
            // the failed download got.
            int hasDownload = progress;

            Logger.info(TAG, "has download " + hasDownload);
            status = 400;
        }
    }

    private SplashDownloader() {}

    public void download(String url) {
        if (url == null) {
            return;
        }

        // A second call during a running download is ignored, even for another URL; the flag is
        // cleared only in onSuccess or onFailure.
        if (downloading) {
            Logger.debug(TAG, " is downloading");
            return;
        }

        filePath = OpenPageCacheManager.getSplashFilePath(context);
        Logger.debug(TAG, " download update file path " + filePath);
        // Until onSuccess runs there is no splash file at this path.
        FileUtils.deleteFile(filePath);

        callback = new DownloadCallback();
        downloading = true;
        downloadTask = fileDownloader.download(
                url,
                filePath,
                true,
                false,
                callback);
    }

}

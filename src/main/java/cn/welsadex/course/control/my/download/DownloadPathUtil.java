package cn.welsadex.course.control.my.download;

import android.content.Context;
import android.net.Uri;

import cn.welsadex.course.control.download.DownloadManagerHelper;
import cn.welsadex.course.control.download.PendingDownloadCache;
import cn.welsadex.course.control.download.cache.DownloadInfo;
import cn.welsadex.course.control.download.core.DownloadContract;

import java.io.File;

/**
 * Where an article lecture downloaded by the legacy download core lies: the file of its finished
 * download, and that file's folder as the base URL of the article's relative links.
 */
public class DownloadPathUtil {

    /** The downloaded article's file, or null when the lecture has no finished download. */
    public static String getArticleFilePath(Context context, String lectureId) {
        DownloadInfo info = PendingDownloadCache.getInstance().getDownloadInfo(lectureId);
        if (info == null || !DownloadContract.isSuccess(info.status)) {
            return null;
        }
        return DownloadManagerHelper.getInstance(context).getFilePath(context, info.id);
    }

    public static String getArticleBaseUrl(Context context, String lectureId) {
        String path = getArticleFilePath(context, lectureId);
        if (path == null) {
            return null;
        }
        return Uri.fromFile(new File(path).getParentFile()).toString() + "/";
    }
}

/*
 * Holds the download provider's content URIs and static predicates that sort integer download
 * status codes into success, waiting, in-progress, failed and finished groups.
 */
package cn.welsadex.course.control.download.core;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URIs of the download provider and helpers for download status codes.
 */
public final class DownloadContract implements BaseColumns {

    /**
     * Per-user table URI; ALL_CONTENT_URI is the base to which DownloadInfo.getContentUri appends
     * a row id.
     */
    public final static Uri CONTENT_URI =
            Uri.parse("content://cn.welsadex.course.download.content.provider/my_downloads");
    public static final Uri ALL_CONTENT_URI =
            Uri.parse("content://cn.welsadex.course.download.content.provider/all_downloads");

    /**
     * Helpers
     */
    // 200 - 299: success status
    public static boolean isSuccess(int status) {
        return status >= 200 && status < 300;
    }

    public static boolean isWaiting(int status){
        // The waiting set overlaps isInProgress: 194 to 198 satisfy both, while 193 is only
        // waiting.
        return (status == 193 || status == 194 || status == 195
                    || status == 196 || status == 197 || status == 198);
    }

    public static boolean isInProgress(int status){
        return (status == 192 || status == 190
                    || status == 195 || status == 197
                    || status == 198 || status == 194
                    || status == 189 || status == 196);
    }

    // 400 - 599: failed status
    public static boolean isFailed(int status) {
        return status >= 400 && status < 600;
    }

    public static boolean isFinished(int status){
        // Codes 100 to 199 and 300 to 399 are neither, so a status of 192 gives false.
        return (isSuccess(status) || isFailed(status));
    }
}

/*
 * Interface through which download code reads the clock, posts or cancels notifications, starts
 * threads and queries network type.
 */
package cn.welsadex.course.control.download.core;

import android.app.Notification;

interface DownloadSystem {
    long getCurrentTime();
    void cancelNotification(long downloadId);
    void showNotification(long downloadId, Notification docs);
    void startThread(Thread task);
    Integer getNetworkType();
}

/*
 * Android implementation of DownloadSystem that supplies wall-clock time, notifications keyed by
 * download id, direct thread start and the active network type. The NotificationManager is fetched
 * once in the constructor and reused. The ConnectivityManager is looked up again on every
 * getNetworkType call.
 */
package cn.welsadex.course.control.download.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.welsadex.course.control.download.config.DownloadConfig;

class AndroidDownloadSystem implements DownloadSystem {
    private Context context;
    private NotificationManager notificationManager;

    public AndroidDownloadSystem(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) this.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    @Override
    public void cancelNotification(long downloadId) {
        // The id is narrowed to int the same way in showNotification, so a cancel reaches the
        // notification posted for that download; ids that differ only above the low 32 bits share
        // one slot.
        notificationManager.cancel((int) downloadId);
    }

    @Override
    public void showNotification(long downloadId, Notification docs) {
        notificationManager.notify((int) downloadId, docs);
    }

    @Override
    public void startThread(Thread thread) {
        thread.start();
    }

    @Override
    public Integer getNetworkType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            Log.w("DownloadManager", "couldn't get connectivity manager");
            return null;
        }

        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        if (activeInfo == null) {
            if (DownloadConfig.DEBUG)
                Log.v("DownloadManager", "network is not available");
            return null;
        }
        return activeInfo.getType();
    }
}

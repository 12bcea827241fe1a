/*
 * Builds system notifications from a collection of DownloadInfo on each update call. One shared
 * progress notification sums the visible active rows whose status is 189, 190 or 192, and one
 * notification per finished visible row is posted through DownloadSystem under that row's id. The
 * builder field carries the progress notification between calls and is dropped when nothing is
 * active or everything is cancelled. When the notification setting is off, only the progress
 * notification is removed.
 */
package cn.welsadex.course.control.download.core;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.welsadex.course.R;
import cn.welsadex.course.control.settings.SettingsStore;
import cn.welsadex.course.utils.ImageUtil;

import java.util.Collection;

/**
 * Keeps track of the active downloads and updates the system notification area.
 */
@SuppressLint("UseSparseArrays")
class DownloadNotifier {

    Context context;

    NotificationManager notificationManager;
    /**
     * Reused across update calls so progress changes rebuild the same notification; null whenever
     * no progress is shown.
     */
    private NotificationCompat.Builder builder;
    private DownloadSystem executor;

    DownloadNotifier(Context context_, DownloadSystem executor) {
        context = context_;
        this.executor = executor;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Per-update tally of counted downloads: byte sums for the percent and a title used only when
     * a single file is counted.
     */
    class NotificationSummary{
        long downloadedBytes= 0;
        long totalBytes = 0;
        int count = 0;
        String fileTitle ="";
        String text =null;
        private void accumulate(long downloadBytes, long totalBytes) {
            // Rows with negative current or non-positive total bytes add nothing to the sums yet
            // still raise count in add, e.g. two rows, one with total -1, give count 2 and a
            // percent from the other alone.
            if(downloadBytes < 0 || totalBytes <= 0) return;
            downloadedBytes += downloadBytes;
            this.totalBytes += totalBytes;
        }

        public int getPercent(){
            if (totalBytes <=0){
                return 0;
            }
            // E.g. 30 of 120 total bytes gives 25.
            return (int)((float)downloadedBytes/totalBytes*100);
        }
        void add(String fileTitle, long downloadedBytes, long totalBytes){
            accumulate(downloadedBytes, totalBytes);
            // text takes the title while count is 0 or 1 before the increment, but getTitle uses
            // it only when count ends at 1.
            if(count <= 1){
                this.text = fileTitle;
            }else {
                this.text = null;
            }
            count ++;
        }

        public String getTitle(){
            String downloadingString = context.getString(R.string.keyshare_download_notification_downloading);
            // One titled file yields the downloading string formatted with its title; otherwise
            // the multi-file string carrying the count is put into the downloading string.
            if (count == 1 && !TextUtils.isEmpty(text)){
                text = String.format(downloadingString,text);
            }else{
                String multiPleNotification = context.getString(R.string.keyshare_download_notification_mutiple_files);
                multiPleNotification = String.format(multiPleNotification,String.valueOf(count));
                text = String.format(downloadingString,multiPleNotification);
            }
            return text;
        }

        public String getText(){
            return String.valueOf(getPercent())+"%";
        }
    }
    private boolean isActive(DownloadInfo info){
        // Active means status 100 to 199 and visibility other than 2.
        return info.status >= 100
                && info.status < 200
                && info.visibility != 2;
    }
    private void showProgress(Collection<DownloadInfo> downloads){
        long totalBytes = -1;
        long currentBytes = -1;
        String filename = "";
        NotificationSummary summary = new NotificationSummary();

        for (DownloadInfo download : downloads){
            if (isActive(download) && !download.deleted){
                totalBytes = download.totalBytes;
                currentBytes = download.currentBytes;
                filename = download.title;

                // Only 189, 190 and 192 are counted; other active codes such as 193 to 198 do not
                // appear in the progress summary.
                switch (download.status){
                    case 192:
                    case 189:
                    case 190:
                        summary.add(filename,currentBytes,totalBytes);
                        break;
                }
            }
        }
        // With nothing counted the fixed progress id is cancelled and the builder dropped, so the
        // next active update builds a fresh one.
        if (summary.count <= 0){
            notificationManager.cancel(-998789);
            builder = null;
            return;
        }

        if (builder == null){
            builder = new NotificationCompat.Builder(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                builder.setLargeIcon(ImageUtil.decodeResource(context, R.drawable.ic_laucher_welsadex));
                builder.setSmallIcon(R.drawable.notification_small_icon);
            }else {
                builder.setSmallIcon(R.drawable.notification_small_icon_welsadex);
            }
        }
        builder.setContentTitle(summary.getTitle());
        builder.setContentText(summary.getText());
        builder.setProgress(100, summary.getPercent(), false);
        // A tap broadcasts DOWNLOAD_LIST to DownloadReceiver with a multiple flag;
        // FLAG_UPDATE_CURRENT replaces the extras of the existing PendingIntent.
        Intent intent = new Intent("android.intent.action.DOWNLOAD_LIST");
        intent.setClass(context, DownloadReceiver.class);
        if (summary.count > 1){
            intent.putExtra("multiple",true);
        }else {
            intent.putExtra("multiple",false);
        }

        builder.setContentIntent(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        notificationManager.notify(-998789, builder.build());
    }

    private boolean isFinished(DownloadInfo info){
        // Unlike DownloadContract.isFinished, any status of 200 or more counts, including 3xx, and
        // only visibility 1 is shown.
        return info.status >= 200
                && info.visibility == 1;
    }
    /**
     * Shows notifications for all finished downloads.
     */
    private void showFinished(Collection<DownloadInfo> downloads) {
        String title;
        String caption;
        for (DownloadInfo download : downloads) {
            if(!isFinished(download)){
                continue;
            }
            long id = download.id;
            title = download.title;
            if (title == null || title.length() == 0) {
                title = context.getResources().getString(R.string.keyshare_download_download_unknown_title);
            }

            // Add the notification
            final Uri contentUri = ContentUris.withAppendedId(DownloadContract.ALL_CONTENT_URI, id);
            Intent intent;
            // Failure only changes the caption; both branches use the same DOWNLOAD_LIST action.
            if (DownloadContract.isFailed(download.status)) {
                caption = context.getResources().getString(R.string.keyshare_download_notification_download_failed);
                intent = new Intent("android.intent.action.DOWNLOAD_LIST");
            } else {
                caption = context.getResources().getString(R.string.keyshare_download_notification_download_complete);
                intent = new Intent("android.intent.action.DOWNLOAD_LIST");

            }
            intent.setClassName(context.getPackageName(), DownloadReceiver.class.getName());
            // Each row's URI is set as data, so the PendingIntents with request code 0 still
            // differ per row, since Intent equality includes the data URI.
            intent.setData(contentUri);
            Intent hideIntent = new Intent("android.intent.action.DOWNLOAD_HIDE");
            hideIntent.setClassName(context.getPackageName(), DownloadReceiver.class.getName());
            hideIntent.setData(contentUri);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(caption)
                    .setContentIntent(PendingIntent.getBroadcast(context, 0, intent, 0))
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setWhen(download.lastMod)
                    .setDeleteIntent(PendingIntent.getBroadcast(context, 0, hideIntent, 0));

            // Posted through the executor under the row id, so a later update replaces that row's
            // notification instead of adding another.
            executor.showNotification(download.id, builder.build());
        }
    }

    /**
     * Removes the progress notification.
     */
    public void cancelProgress(){
        // Uses the same fixed id as showProgress, but leaves the builder in place.
        executor.cancelNotification(-998789L);
    }

    /**
     * Removes every notification of the app (progress and finished ones), as on logout.
     */
    public void cancelAll(){
        // Clearing the builder makes the next progress update start from a new one.
        builder = null;
        notificationManager.cancelAll();
    }

    public void update(Collection<DownloadInfo> downloads){
        // With notifications off only progress is cancelled; finished notifications already posted
        // stay.
        if (!SettingsStore.isDownloadNotificationEnabled(context)){
            cancelProgress();
            return;
        }
        // Progress first, then one notification per finished row.
        showProgress(downloads);
        showFinished(downloads);
    }
}

package cn.welsadex.course.control.download.core;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts of the download notifications: the retry alarm (DOWNLOAD_WAKEUP) starts
 * the legacy service again; a click on a download notification (DOWNLOAD_LIST of the legacy core,
 * or the course downloads' "download failed" notification) opens the download manager, as the
 * in-app download-failed tip does; dismissing a finished download's notification (DOWNLOAD_HIDE)
 * hides it for good.
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.intent.action.DOWNLOAD_WAKEUP".equals(action)) {
            context.startService(new Intent(context, DownloadService.class));
        } else if ("android.intent.action.DOWNLOAD_LIST".equals(action)
                || "cn.welsadex.course.download.notification.action.clicked".equals(action)) {
            // A single finished download opens the downloaded tab; progress opens the downloading tab.
            boolean finished = intent.getData() != null;
            if (finished) {
                hide(context, intent);
            }
            Intent open = new Intent();
            open.setClassName(context.getPackageName(),
                    "cn.welsadex.course.control.newdonwload.ui.DownloadManagerActivity");
            open.putExtra("default_tab", finished ? 1 : 0);
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(open);
        } else if ("android.intent.action.DOWNLOAD_HIDE".equals(action)) {
            hide(context, intent);
        }
    }

    /** A visibility other than 1 keeps a finished download out of the notifications. */
    private void hide(Context context, Intent intent) {
        if (intent.getData() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("visibility", 0);
        context.getContentResolver().update(intent.getData(), values, null, null);
    }
}

/*
 * Builds and posts upload notifications whose tap sends a package-scoped broadcast handled by
 * UploadNotificationReceiver. Draft notifications all reuse one fixed id, so each replaces the
 * previous one. Course notifications take increasing ids from notificationCounter, so every
 * finished course keeps its own entry.
 */
package cn.welsadex.course.control.upload;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cn.welsadex.course.R;
import cn.welsadex.course.control.push.notification.PushNotifier;
import cn.welsadex.course.utils.FileNameUtils;
import cn.welsadex.course.utils.ImageUtil;
import cn.welsadex.course.utils.Logger;

public class UploadNotifier {
    /**
     * A fixed id derived from a constant string; it is used for draft notifications and by
     * cancelUploadNotification.
     */
    public static final int NOTIFICATION_ID
            = FileNameUtils.md5("cn.welsadex.course.upload.notification.id").hashCode();

    public static final String UPLOAD_NOTIFICATION_CLICKED_ACTION = "cn.welsadex.course.upload.notification.action.clicked";
    public static final String UPLOAD_NOTIFICATION_TYPE = "notification_type";
    public static final String UPLOAD_NOTIFICATION_COURSE_ID = "course_id";
    public static final int UPLOAD_NOTIFICATION_TYPE_DRAFT = 0;
    public static final int UPLOAD_NOTIFICATION_TYPE_COURSE = 1;

    public static void cancelAllNotifications(Context context) {
        if (context != null) {
            ((NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }
    /**
     * Next id for a course notification; starts at 100 and grows by one per course notification
     * for the life of the process.
     */
    private static int notificationCounter = 100;

    public static void showNotification(Context context , String title, String msg, int type, boolean autoCancel, String courseId) {
        Context appCtx = context.getApplicationContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appCtx);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final Bitmap icon = ImageUtil.decodeResource(appCtx, R.drawable.ic_laucher_welsadex);
            builder.setLargeIcon(icon);
            builder.setSmallIcon(R.drawable.notification_small_icon);

        } else {
            builder.setSmallIcon(R.drawable.notification_small_icon_welsadex);
        }

        builder.setContentTitle(title);
        builder.setContentText(msg);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

        Intent intent = new Intent(UPLOAD_NOTIFICATION_CLICKED_ACTION);
        // Restricting the broadcast to this package keeps the tap from reaching other apps.
        intent.setPackage(appCtx.getPackageName());
        intent.putExtra(UPLOAD_NOTIFICATION_TYPE, type);
        if (UPLOAD_NOTIFICATION_TYPE_COURSE == type) {
            intent.putExtra(UPLOAD_NOTIFICATION_COURSE_ID, courseId);
        }
        // Each PendingIntent takes a fresh request code from PushNotifier's shared counter. Extras
        // do not make PendingIntents distinct, so reusing a code with FLAG_UPDATE_CURRENT would
        // overwrite the course id held by older notifications.
        PendingIntent pendingIntent
                = PendingIntent.getBroadcast(appCtx, PushNotifier.nextRequestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(autoCancel);
        NotificationManager notificationManager
                = (NotificationManager) appCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        int currentCode = NOTIFICATION_ID;
        if (UPLOAD_NOTIFICATION_TYPE_COURSE == type) {
            // The counter skips the fixed draft id so a course notification can never replace the
            // draft one; if both were 100, the course would get 101 and the counter would move to
            // 102.
            if (notificationCounter == NOTIFICATION_ID) {
                notificationCounter++;
            }
            currentCode = notificationCounter;
            notificationCounter++;
        }
        Logger.info("UploadNotificaiton" , " send notification id is " + currentCode);
        notificationManager.notify(currentCode, builder.build());

    }

    public static void cancelUploadNotification(Context context)
    {
        if(context != null)
            ((NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}

/*
 * Shows, replaces and clears the single download notification through the system
 * NotificationManager. showNotification always posts under NOTIFICATION_ID, so each call replaces
 * the previous notification, and cancelNotification removes it by the same ID; cancelAll2 clears
 * every notification of the app. Tapping the notification sends a broadcast limited to the app's
 * package, carrying typeCode under notification_type.
 */
package cn.welsadex.course.control.newdonwload;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cn.welsadex.course.R;
import cn.welsadex.course.control.push.notification.PushNotifier;
import cn.welsadex.course.utils.FileNameUtils;
import cn.welsadex.course.utils.ImageUtil;
import cn.welsadex.course.utils.Logger;

public class DownloadNotification
{
    /**
     * Fixed ID computed once from a constant string and shared by showNotification and
     * cancelNotification.
     */
    public static final int NOTIFICATION_ID = FileNameUtils.md5("cn.welsadex.course.download.notification.id").hashCode();

    public static void cancelAll2(Context context)
    {
        if (context == null)
        {
            return;
        }

        NotificationManager nm = (NotificationManager)context.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    public static void showNotification(Context context, String title, String content, int typeCode, boolean autoCancel,
                                        String imageUrl)
    {
        context = context.getApplicationContext();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // The large icon is set only from API 11 on, with a different small icon below that level.
        if (Build.VERSION.SDK_INT >= 11)
        {
            builder.setLargeIcon(ImageUtil.decodeResource(context, R.drawable.ic_laucher_welsadex));
            builder.setSmallIcon(R.drawable.notification_small_icon);
        }
        else
        {
            builder.setSmallIcon(R.drawable.notification_small_icon_welsadex);
        }
        builder.setContentTitle(title);
        builder.setContentText(content);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(content);
        builder.setStyle(style);

        String action = "cn.welsadex.course.download.notification.action.clicked";
        Intent clickIntent = new Intent(action);
        clickIntent.setPackage(context.getPackageName());
        clickIntent.putExtra("notification_type", typeCode);
        // Each call takes a new request code from PushNotifier.nextRequestCode, so each
        // notification gets its own PendingIntent with its own typeCode.
        PendingIntent pClickIntent = PendingIntent.getBroadcast(
                context,
                PushNotifier.nextRequestCode++,
                clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        builder.setContentIntent(pClickIntent);

        builder.setAutoCancel(autoCancel);

        // Get an instance of the Notification manager
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Logger.info("DownloadNotification"," send notification id is "+NOTIFICATION_ID);

        // notificationId是唯一标识，也可以用来找到要关闭的notification
        mNotifyMgr.notify(NOTIFICATION_ID, builder.build());
    }

    public static void cancelNotification(Context context)
    {
        if (context == null)
        {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }
}

/*
 * Posts system notifications for push messages, unless push is turned off in SettingsStore. A tap
 * broadcasts the "clicked" action, limited to this app's package and carrying the entity and its
 * type, which PushNotificationReceiver handles. The same int serves as both notification id and
 * PendingIntent request code. For a push entity, that int is the hashCode of its id.
 */
package cn.welsadex.course.control.push.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

import cn.welsadex.course.R;
import cn.welsadex.course.control.settings.SettingsStore;
import cn.welsadex.course.domain.entity.pushmessage.PushMsgBaseEntity;
import cn.welsadex.course.utils.ImageUtil;
import cn.welsadex.course.utils.Logger;

public class PushNotifier {
    /**
     * Every notification gets its own request code: a push its notification id, the upload and
     * download notifications the next value of this counter. With FLAG_UPDATE_CURRENT, a shared
     * code would make older notifications open the newest payload.
     */
    public static int nextRequestCode = 0;

    public static void showNotification(Context context, int entityType, int entityId, String title, String content, Parcelable data) {

        // With push turned off, nothing is built or posted.
        if (!SettingsStore.isPushEnabled(context)) {
            Logger.debug("PushNotificationManager", " can't push ");
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Honeycomb and later get a large bitmap icon plus one small icon. Older versions get a
        // different small icon only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Bitmap icon = ImageUtil.decodeResource(context, R.drawable.ic_laucher_welsadex);
            builder.setLargeIcon(icon);
            builder.setSmallIcon(R.drawable.notification_small_icon);
        } else {
            builder.setSmallIcon(R.drawable.notification_small_icon_welsadex);
        }
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));

        Intent intent = new Intent("cn.welsadex.course.push.notification.action.action.clicked");
        // Limiting the broadcast to this package means only this app's receiver gets the entity.
        intent.setPackage(context.getPackageName());
        intent.putExtra("KEY_ENTITY", data);
        intent.putExtra("KEY_TYPE", entityType);
        // Request code entityId with FLAG_UPDATE_CURRENT means a second notification with the same
        // id rewrites the extras of the existing PendingIntent rather than creating a new one.
        builder.setContentIntent(PendingIntent.getBroadcast(context, entityId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setAutoCancel(true);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Logger.debug("PushNotificationManager", " send notification id is " + entityId);
        // Posting with an id already showing replaces that notification.
        manager.notify(entityId, builder.build());
    }

    public static void showNotification(Context context, PushMsgBaseEntity data) {
        if (context != null && data != null) {
            // Null context or data posts nothing. Two entities whose ids have equal hash codes
            // share one notification slot and one pending intent.
            showNotification(context, data.getType(), data.getId().hashCode(), data.getTitle(), data.getDigest(), data);
        }
    }
}

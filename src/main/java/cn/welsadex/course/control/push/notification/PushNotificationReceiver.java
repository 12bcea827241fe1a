/*
 * Handles the broadcasts fired from push notifications. For a click, it takes the
 * PushMsgBaseEntity stored under "KEY_ENTITY" and passes it to PushDispatcher.handleClick. When
 * the extras or the entity are missing, it opens the main screen instead. A deletion is only
 * logged.
 */
package cn.welsadex.course.control.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.welsadex.course.MainActivity;
import cn.welsadex.course.control.push.PushDispatcher;
import cn.welsadex.course.domain.entity.pushmessage.PushMsgBaseEntity;
import cn.welsadex.course.utils.Logger;

public class PushNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || context == null)
            return;
        String action = intent.getAction();

        if (action == null) {
            return;
        }

        // The action string must match the one PushNotifier puts on the notification's content
        // intent.
        if (action.equals("cn.welsadex.course.push.notification.action.action.clicked")) {
            Logger.debug("PushNotificationReceiver", "点击了消息 ");
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                Logger.error("PushNotificationReceiver", "null = bundle");
                // Falls back to the main screen so the tap still opens the app.
                MainActivity.startMain(context);
                return;
            }
            PushMsgBaseEntity entity = bundle.getParcelable("KEY_ENTITY");
            if (entity == null) {
                Logger.error("PushNotificationReceiver", "null = entity");
                MainActivity.startMain(context);
                return;
            }
            PushDispatcher.handleClick(context, entity);
        } else if (action.equals("cn.welsadex.course.push.notification.action.action.deleted")) {
            Logger.debug("PushNotificationReceiver", "删除了消息 ");
        }
    }
}

package cn.welsadex.course.control.push.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.welsadex.course.control.push.notification.PushNotifier;
import cn.welsadex.course.domain.dao.pushmessage.PushMessageParser;
import cn.welsadex.course.domain.entity.pushmessage.PushMsgBaseEntity;
import cn.welsadex.course.utils.Logger;

/**
 * Receives JPush custom messages: the payload is parsed into its push entity and shown as a notification,
 * whose click PushNotificationReceiver handles.
 */
public class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
            return;
        String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        PushMsgBaseEntity entity = PushMessageParser.parsePushMessage(message);
        if (entity == null) {
            Logger.error("JPushMessageReceiver", "unparsed message " + message);
            return;
        }
        PushNotifier.showNotification(context, entity);
    }
}

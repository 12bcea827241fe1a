// Stand-in for the RongCloud IM kit's RongIM: no IM server behind it. A connect fails (on the main
// thread, after the call returns), there is no unread message, user info refreshes go nowhere, and a
// private chat opens the kit's conversation screen by its Uri.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;

public class RongIM {

    private static final RongIM INSTANCE = new RongIM();

    private final RongIMClient client = new RongIMClient();

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void connect(String token, final RongIMClient.ConnectCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(RongIMClient.ErrorCode.SERVER_UNAVAILABLE);
            }
        });
    }

    public void disconnect(boolean receivePush) {
    }

    public int getTotalUnreadCount() {
        return 0;
    }

    public RongIMClient getRongIMClient() {
        return client;
    }

    public void refreshUserInfo(RongIMClient.UserInfo userInfo) {
    }

    public static void startPrivateChat(Context context, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath("private")
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setClassName(context, "io.rong.imkit.RongConversationActivity");
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

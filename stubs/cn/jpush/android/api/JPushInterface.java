// Stand-in for the JPush SDK's JPushInterface: no push service behind it; init and page
// tracking do nothing, and tag/alias requests are answered at once through the callback. A custom message
// reaches the app as the SDK delivers it: the ACTION_MESSAGE_RECEIVED broadcast with the text in EXTRA_MESSAGE.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

import java.util.Set;

public class JPushInterface {

    /** The broadcast a custom (in-app) message arrives with; its text is in EXTRA_MESSAGE. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        setAliasAndTags(context, null, tags, callback);
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }
}

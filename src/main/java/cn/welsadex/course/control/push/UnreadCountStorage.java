package cn.welsadex.course.control.push;

import android.content.Context;
import android.content.SharedPreferences;

import cn.welsadex.course.MainApplication;

/**
 * Unread message counts per user, kept in the private "UnreadCount" preferences file under the
 * kind of message followed by the user id. A null context falls back to the application context.
 */
public class UnreadCountStorage {
    private static final String PREFS = "UnreadCount";
    private static final String NOTIFY = "notify_";
    private static final String LIKE_COLLECTION = "like_collection_";
    private static final String COMMENT = "comment_";

    public static void setNotifyCount(Context context, String userId, int count) {
        setCount(context, NOTIFY + userId, count);
    }

    public static int getNotifyCount(Context context, String userId) {
        return getCount(context, NOTIFY + userId);
    }

    public static void setLikeCollectionCount(Context context, String userId, int count) {
        setCount(context, LIKE_COLLECTION + userId, count);
    }

    public static int getLikeCollectionCount(Context context, String userId) {
        return getCount(context, LIKE_COLLECTION + userId);
    }

    public static void setCommentCount(Context context, String userId, int count) {
        setCount(context, COMMENT + userId, count);
    }

    public static int getCommentCount(Context context, String userId) {
        return getCount(context, COMMENT + userId);
    }

    private static SharedPreferences prefs(Context context) {
        Context temp = context != null ? context : MainApplication.getAppContext();
        return temp.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void setCount(Context context, String key, int count) {
        prefs(context).edit().putInt(key, count).apply();
    }

    private static int getCount(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }
}

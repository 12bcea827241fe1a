/*
 * Keeps server-driven feature switches, two description texts and a per-user daily auto-reply
 * marker in one private SharedPreferences file, reached through a lazily created shared instance.
 * Each setter writes one key with apply() and does nothing when the context is null, while each
 * reader opens the same file and key with its own default. canAutoReply and markAutoReplyTime work
 * as a pair. Marking stores the current time under a key built from the logged-in user's id, and
 * checking returns false once that time falls on today, so callers check before replying and mark
 * afterwards.
 */
package cn.welsadex.course.control.account;

import android.content.Context;
import android.content.SharedPreferences;

import cn.welsadex.course.utils.TimeUtils2;

public class DynamicFuncSettings {
    private static DynamicFuncSettings sInstance;

    /**
     * Double-checked creation: the first null test keeps later calls free of the lock, and the
     * second test inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static DynamicFuncSettings getInstance() {
        if (sInstance == null) {
            synchronized (DynamicFuncSettings.class) {
                if (sInstance == null) {
                    sInstance = new DynamicFuncSettings();
                }
            }
        }

        return sInstance;
    }

    /**
     * Every reader and writer here opens this one file name, so renaming it leaves values already
     * stored on devices unread.
     */
    private static final String SHARED_PREFERENCE_NAME = "sharepreference_dynamic_func";
    private static final String KEY_MARKET_DESC = "market_desc";
    private static final String KEY_INVITE_DESC = "invite_desc";
    /**
     * Only a prefix; the logged-in user's id is appended to it to make one key per account.
     */
    private static final String KEY_AUTO_REPLY_TEXT_CONTENT_PREFIX = "last_auto_reply_time_";

    /**
     * 保存 market 的描述文案
     */
    public void setMarketDesc(Context context, String desc) {
        if (context != null) {
            SharedPreferences preferences =
                    context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a read right after already sees the new value.
            preferences.edit().putString(KEY_MARKET_DESC, desc).apply();
        }
    }
    public void setSupportSign(Context context, boolean support){
        if(context!=null){
            SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            // The sign, market and invite switches use literal key strings rather than named
            // constants, so a reader and its setter must spell the same literal.
            preferences.edit().putBoolean("is_support_sign", support).apply();
        }

    }
    /**
     * Returns true until a false value has been stored.
     */
    public boolean isSupportSign(Context context){
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean("is_support_sign", true);
    }
    
    /**
     * 保存邀请好友的描述文案
     */
    public void setInviteDesc(Context context, String desc) {
        if (context != null) {
            SharedPreferences preferences =
                    context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            preferences.edit().putString(KEY_INVITE_DESC, desc).apply();
        }
    }
    
    /**
     * 设置是否支持 market
     */
    public void setSupportMarket(Context context,boolean support) {
        if (context != null) {
            SharedPreferences preferences =
                    context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            preferences.edit().putBoolean("is_support_market", support).apply();
        }
    }

    public boolean isSupportMarket(Context context){
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean("is_support_market", true);
    }


    /**
     * 设置是否支持邀请好友
     */
    public void setSupportInvite(Context context,boolean support){
        if(context!=null){
            SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME,Context.MODE_PRIVATE);
            preferences.edit().putBoolean("is_support_invite",support).apply();
        }
    }

    /**
     * Defaults to false, unlike the sign and market switches, so invite stays off until a setter
     * stores true.
     */
    public boolean isSupportInvite(Context context){
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME,Context.MODE_PRIVATE);
        return preferences.getBoolean("is_support_invite",false);
    }

    /**
     * 判断当前登录用户是否可以自动回复
     */
    public boolean canAutoReply(Context context) {
        if (context == null) {
            return false;
        }
        // Without a login there is no user id to build the key, so the answer is false.
        if (!AccountManager.getInstance().isLoggedIn()) {
            return false;
        }
        SharedPreferences preferences =
                context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // The key is the prefix plus the user id, so each account on the device keeps its own
        // time; when nothing is stored the read gives 0.
        long lastChange =
                preferences.getLong(KEY_AUTO_REPLY_TEXT_CONTENT_PREFIX + AccountManager.getInstance().getUserId(), 0);
        // Example: if this user was marked this morning, isToday is true and the method returns
        // false until the date changes.
        return !TimeUtils2.isToday(lastChange);
    }

    /**
     * 记录当前登录用户的自动回复时间
     */
    public void markAutoReplyTime(Context context) {
        if (context == null) {
            return;
        }
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        SharedPreferences preferences =
                context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);

        // Stores the current wall-clock time in milliseconds, the value canAutoReply reads back
        // through TimeUtils2.isToday.
        preferences.edit().putLong(KEY_AUTO_REPLY_TEXT_CONTENT_PREFIX + AccountManager.getInstance().getUserId(),
                System.currentTimeMillis()).apply();
    }

}

/*
 * Keeps the JPush alias and tags for this device in step with the logged-in user id (or the device
 * id when nobody is logged in), tagged with the app's version name and channel. setAliasAndTags
 * compares a request with the last successful alias and tags, stored in the "JPushAliasAndTags"
 * preferences, and sends only when they differ. sendAliasAndTags drops any queued retries and
 * posts a message to the handler, which makes the JPushInterface call. The shared TagAliasCallback
 * saves the values on success and, on code 6002, posts the same request again ten minutes later.
 * One process-wide instance holds the application context, the handler and the most recent caller
 * callback.
 */
package cn.welsadex.course.control.push.jpush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.welsadex.course.common.util.PreferenceUtils;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.Logger;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class PushAliasTagManager {
    public static final Set<String> blockedAliases = new HashSet<>();

    static {
        blockedAliases.add("null");
    }

    private static volatile PushAliasTagManager instance;
    private Context appContext;

    // Jpush 回调handler
    private AliasTagsHandler handler;
    // push回调
    public AliasTagsCallback callback;

    /**
     * Double-checked locking on the volatile instance. Only the first call's context matters,
     * because its application context is kept and later calls ignore their argument. The first
     * call also logs the stored alias and tags.
     */
    public static PushAliasTagManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PushAliasTagManager.class) {
                if (instance == null) {
                    // The manager is built in a local and published last, so another thread
                    // reading the volatile field never sees one without a context or handler.
                    PushAliasTagManager created = new PushAliasTagManager();
                    created.appContext = context.getApplicationContext();
                    created.handler = new AliasTagsHandler(created);
                    instance = created;

                    Logger.info("JPushAliasAndTagsApi", "alias: " + instance.loadAlias(context));
                    Set<String> list = instance.loadTags(context);
                    if (list != null) {
                        Object[] aStr = list.toArray();
                        String sb = "";
                        // Builds a comma-terminated list in the set's iteration order, e.g. {"a",
                        // "b"} gives "a,b,".
                        for (int i = 0; i < aStr.length; i++) {
                            sb += aStr[i] + ",";
                        }
                        Logger.info("JPushAliasAndTagsApi", "tags: " + sb);
                    } else {
                        Logger.info("JPushAliasAndTagsApi", "tags: null");
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Removes queued requests of all three kinds. A ten-minute timeout retry could otherwise fire
     * after a newer request and send stale values.
     */
    private void cancelPendingMessages() {
        handler.removeMessages(RETRY_SET_TAGS);
        handler.removeMessages(RETRY_SET_ALIAS);
        handler.removeMessages(RETRY_SET_ALIAS_AND_TAGS);
    }

    /**
     * Message codes for the handler. They only need to be distinct from each other.
     */
    private static final int RETRY_SET_ALIAS = 1001;

    private static final int RETRY_SET_TAGS = 1002;

    private static final int RETRY_SET_ALIAS_AND_TAGS = 1003;

    /**
     * Static, and holds the manager through a WeakReference, so a message delayed up to ten
     * minutes does not keep it strongly reachable. The no-argument Handler constructor binds to
     * the Looper of the creating thread, so getInstance must first run on a thread that has one.
     */
    private static class AliasTagsHandler extends Handler {
        private WeakReference<PushAliasTagManager> activityRef;

        public AliasTagsHandler(PushAliasTagManager reference) {
            activityRef = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef == null) {
                return;
            }
            PushAliasTagManager manager = activityRef.get();
            if (manager == null) {
                return;
            }
            // Every branch passes the shared aliasTagCallback, so all results end up in gotResult.
            switch (msg.what) {
                case RETRY_SET_TAGS:
                    if (msg.obj == null) {
                        Logger.error("JPushAliasAndTagsApi", " set jpush tags , tags is null ");
                    } else {
                        Set<String> tags = (Set<String>) msg.obj;
                        JPushInterface.setTags(manager.appContext, tags, manager.aliasTagCallback);
                    }
                    break;
                case RETRY_SET_ALIAS:
                    // Tags are passed as null, so this request carries the alias alone.
                    JPushInterface.setAliasAndTags(manager.appContext, (String) msg.obj, null, manager.aliasTagCallback);
                    break;
                case RETRY_SET_ALIAS_AND_TAGS:
                    if (msg.obj == null) {
                        Logger.error("JPushAliasAndTagsApi", " set jpush tags and alas all is null ");
                    }
                    // The object is the AliasTagsMessage built by sendAliasAndTags or by the
                    // timeout branch of gotResult.
                    AliasTagsMessage message = (AliasTagsMessage) msg.obj;
                    JPushInterface.setAliasAndTags(manager.appContext, message.alias, message.tags, manager.aliasTagCallback);
                    break;

                default:
                    Logger.debug("JPushAliasAndTagsApi", "Unhandled msg - " + msg.what);
            }
        }
    }

    /**
     * Result of every JPush call made by the handler. Code 0 is success, 6002 is a timeout that
     * gets a delayed retry, and any other code is reported as a failure without a retry.
     */
    private final TagAliasCallback aliasTagCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set alias success " + alias + " set tags success" + tags;
                    Logger.debug("JPushAliasAndTagsApi", logs);
                    // Only non-null values are saved. A later setAliasAndTags with the same values
                    // then matches the stored ones and sends nothing.
                    if (alias != null) {
                        saveAlias(appContext, alias);
                    }
                    if (tags != null && !tags.isEmpty()) {
                        saveTags(appContext, tags);
                    }
                    if (callback != null) {
                        callback.onAliasTagsSet();
                    }
                    break;

                case 6002:
                    // A timeout with nothing to resend is ignored. Otherwise the delay is 1000 *
                    // 60 * 10 = 600000 ms, i.e. ten minutes.
                    if (alias == null && (tags == null || tags.isEmpty())) {
                        break;
                    } else {
                        logs = "Failed to set alias and tags due to timeout. Try again after  600s.";
                        Logger.info("JPushAliasAndTagsApi", logs);
                        AliasTagsMessage message = new AliasTagsMessage();
                        message.alias = alias;
                        message.tags = tags;
                        // This pending retry is removed if sendAliasAndTags runs first. The caller
                        // is told of the failure now, even though a retry is queued.
                        handler.sendMessageDelayed(handler.obtainMessage(RETRY_SET_ALIAS_AND_TAGS, message), 1000 * 60 * 10);
                        if (callback != null) {
                            callback.onAliasTagsFailed();
                        }
                    }
                    break;
                // Codes other than 0 and 6002 are not retried. The stored values stay as they
                // were, so the next matching request is sent again.
                default:
                    logs = "Failed with errorCode = " + code;
                    if (callback != null) {
                        callback.onAliasTagsFailed();
                    }
                    Logger.error("JPushAliasAndTagsApi", logs);

            }
        }
    };

    /**
     * From Honeycomb on, the set goes directly into the preferences. Older versions go through
     * PreferenceUtils under the same "tags" key. A null or empty set writes nothing and leaves the
     * previous tags.
     */
    @SuppressLint("NewApi")
    private void saveTags(Context applicationContext, Set<String> tags) {
        if (applicationContext != null && tags != null && !tags.isEmpty()) {
            SharedPreferences preferences = applicationContext.getSharedPreferences("JPushAliasAndTags", Context.MODE_PRIVATE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putStringSet("tags", tags);
                editor.apply();
            } else {
                PreferenceUtils.putStringSet(preferences, "tags", tags);
            }
        }
    }

    /**
     * Returns null when there is no context or no alias has been saved yet.
     */
    private String loadAlias(Context applicationContext) {
        if (applicationContext != null) {
            SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("JPushAliasAndTags", Context.MODE_PRIVATE);
            return sharedPreferences.getString("alias", null);
        }
        return null;
    }

    /**
     * Returns null when there is no context or no tags are stored. It reads the same way saveTags
     * writes for each API level.
     */
    @SuppressLint("NewApi")
    private Set<String> loadTags(Context applicationContext) {
        if (applicationContext != null) {
            SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("JPushAliasAndTags", Context.MODE_PRIVATE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                return sharedPreferences.getStringSet("tags", null);
            } else {
                return PreferenceUtils.getStringSet(sharedPreferences, "tags");
            }
        }
        return null;
    }

    private void saveAlias(Context applicationContext, String alias) {
        if (applicationContext != null && alias != null) {
            SharedPreferences preferences = applicationContext.getSharedPreferences("JPushAliasAndTags", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("alias", alias);
            editor.apply();
        }
    }

    /**
     * Does nothing unless context and alias are non-null and tags are non-empty. Example: stored
     * alias "u1" with tags {"2.0", "store"}, and a new request with the same values, sends nothing
     * and keeps the old callback. A change in either value sends both. TextUtils.equals copes with
     * a null stored alias, and a null stored tag set never equals the new one.
     */
    public void setAliasAndTags(Context context, String alias, Set<String> tags, AliasTagsCallback callback) {
        if (context != null && alias != null && tags != null && !tags.isEmpty()) {
            String oldAlias = loadAlias(context);
            Set<String> oldTags = loadTags(context);
            if(!TextUtils.equals(oldAlias, alias) || !tags.equals(oldTags)) {
                getInstance(context).sendAliasAndTags(alias, tags);
                // Replaces the callback for every send, including with null.
                this.callback = callback;
            }
        }
    }

    /**
     * Aliases the device to the logged-in user, or to the device id when nobody is logged in.
     */
    public void updateAliasAndTags(Context context) {
        if (AccountManager.getInstance().isLoggedIn()) {
            setUserAlias(context, AccountManager.getInstance().getUserId(), AccountManager.getInstance().getToken());
        } else {
            setDeviceAlias(context, AppUtils.getUuid(context));
        }
    }

    /**
     * Passes a null callback, which clears any earlier one whenever a request is actually sent.
     */
    public void setUserAlias(Context context, String userId, String token) {
        setAliasAndTags(context, userId, appTags(context), null);
    }

    public void setDeviceAlias(Context context, String deviceId) {
        setAliasAndTags(context, deviceId, appTags(context), null);
    }

    /**
     * The app's version name and market channel, the non-empty ones.
     */
    private Set<String> appTags(Context context) {
        // If both version and channel are empty, the set is empty and setAliasAndTags sends
        // nothing, not even the alias.
        Set<String> tags = new HashSet<>();
        String version = AppUtils.getVersionName(context);
        String channel = AppUtils.getChannel(context);
        if (!TextUtils.isEmpty(version)) {
            tags.add(version);
        }
        if (!TextUtils.isEmpty(channel)) {
            tags.add(channel);
        }
        return tags;
    }

    /**
     * onAliasTagsSet fires only for code 0. onAliasTagsFailed fires for a timeout that is retried
     * and for every other error code.
     */
    public interface AliasTagsCallback {
        void onAliasTagsSet();
        void onAliasTagsFailed();
    }

    /**
     * Skips the comparison with stored values and sends at once. Either the alias or the tags may
     * be null, but not both.
     */
    public void sendAliasAndTags(String alias, Set<String> tags) {
        if (alias == null && (tags == null || tags.isEmpty())) {
            Logger.debug("JPushAliasAndTagsApi", " set alias and tags all are null , do nothing ");
        } else {
            cancelPendingMessages();
            AliasTagsMessage message = new AliasTagsMessage();
            message.alias = alias;
            message.tags = tags;
            handler.sendMessage(handler.obtainMessage(RETRY_SET_ALIAS_AND_TAGS, message));
        }
    }

    /**
     * Carries an alias and tag pair through Message.obj to the handler.
     */
    private class AliasTagsMessage {
        public String alias;
        public Set<String> tags;
    }
}

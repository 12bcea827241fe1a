/*
 * Static accessors over one private SharedPreferences file, "Settings_Value", holding download,
 * upload, playback, push, IM and per-user privacy choices. Each getter returns a fixed default
 * when its key has never been written, and each setter writes with apply(), which updates the
 * in-memory values at once and saves to disk in the background. Most methods fall back to the
 * application context when given null. The four definition methods instead return 2 or skip the
 * write. Some methods lock the class monitor and others do not, so the lock only orders the
 * locking methods among themselves.
 */
package cn.welsadex.course.control.settings;

import android.content.Context;
import android.content.SharedPreferences;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.domain.entity.Privacy;

public class SettingsStore {
    private static final String TAG = SettingsStore.class.getSimpleName();
    /**
     * Writes the key that isDownloadExtraSd reads; until this runs, that getter reports true.
     */
    public static void setDownloadExtraSd(Context context, boolean use) {
        Context temp = context != null ? context : MainApplication.getAppContext();
        SharedPreferences prefs = temp.getSharedPreferences("Settings_Value", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("download_2_extra_sd", use);
        editor.apply();
    }

    /**
     * Only ever stores true, and nothing in this class clears the key, so once this has run
     * hasExtraSd keeps returning true.
     */
    public static void setHasExtraSd(Context context) {
        Context temp = context != null ? context : MainApplication.getAppContext();
        SharedPreferences prefs = temp.getSharedPreferences("Settings_Value", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("has_extra_sd", true);
        editor.apply();
    }

    /**
     * Defaults to true; this class has no setter for this key.
     */
    public static boolean isDownloadNotificationEnabled(Context context) {
        Context temp = context != null ? context : MainApplication.getAppContext();
        SharedPreferences prefs = temp.getSharedPreferences("Settings_Value", Context.MODE_PRIVATE);
        return prefs.getBoolean("download_notification", true);
    }

    /**
     * A null context does not fall back to the application context here: the method returns 2
     * without reading. VideoQualityHelper maps 2 to its HD label.
     */
    public static int getDownloadDefinition(Context context) {
        int definition = 2;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("Settings_Value", Context.MODE_PRIVATE);
            definition = prefs.getInt("download_definition", 2);
        }
        return definition;
    }


    /**
     * With a null context this does nothing, and no value is stored.
     */
    public static void setDownloadDefinition(Context context, int definition) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("Settings_Value", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("download_definition", definition);
            editor.apply();
        }
    }

    public static boolean isDownloadExtraSd(Context context) {
        // Takes the class lock, but setDownloadExtraSd writes the same key without it.
        synchronized (SettingsStore.class) {
            Context temp = context != null ? context : MainApplication.getAppContext();
            SharedPreferences prefs = temp.getSharedPreferences("Settings_Value", Context.MODE_PRIVATE);
            return prefs.getBoolean("download_2_extra_sd", true);
        }
    }

    /**
     * Returns false until setHasExtraSd has run once.
     */
    public static boolean hasExtraSd(Context context) {
        synchronized (SettingsStore.class) {
            Context temp = context != null ? context : MainApplication.getAppContext();
            SharedPreferences prefs = temp.getSharedPreferences("Settings_Value", Context.MODE_PRIVATE);
            return prefs.getBoolean("has_extra_sd", false);
        }
    }

    /**
     * Returns false until setDownloadUseMobileData stores a value.
     */
    public static boolean isDownloadUseMobileData(Context context) {
        synchronized (SettingsStore.class) {
            Context temp = context != null ? context : MainApplication.getAppContext();
            SharedPreferences prefs = temp.getSharedPreferences("Settings_Value", Context.MODE_PRIVATE);
            return prefs.getBoolean("download_use_mobile_data", false);
        }
    }

    /**
     * Package-private, so only code in this package can change this value.
     */
    static void setDownloadUseMobileData(Context context, boolean use) {
        synchronized (SettingsStore.class) {
            Context temp = context != null ? context : MainApplication.getAppContext();
            SharedPreferences prefs = temp.getSharedPreferences("Settings_Value", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("download_use_mobile_data", use);
            editor.apply();
        }
    }

    /**
     * Separate key from the download flag, so upload and download choices are independent;
     * defaults to false.
     */
    public static boolean isUploadUseMobileData(Context context) {
        synchronized (SettingsStore.class) {
            Context temp = context != null ? context : MainApplication.getAppContext();
            SharedPreferences prefs = temp.getSharedPreferences("Settings_Value", Context.MODE_PRIVATE);
            return prefs.getBoolean("upload_use_mobile_data", false);
        }
    }

    /**
     * Package-private writer that pairs with isUploadUseMobileData.
     */
    static void setUploadUseMobileData(Context context, boolean use) {
        synchronized (SettingsStore.class) {
            Context temp = context != null ? context : MainApplication.getAppContext();
            SharedPreferences prefs = temp.getSharedPreferences("Settings_Value", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("upload_use_mobile_data", use);
            editor.apply();
        }
    }

    /**
     * Stores the token as given. putString with null removes the key, after which getImToken
     * returns null again.
     */
    public static void setImToken(Context context, String token) {
        Context temp = context != null ? context : MainApplication.getAppContext();
        SharedPreferences prefs = temp.getSharedPreferences("Settings_Value", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("im_token", token);
        editor.apply();
    }

    /**
     * Returns null when no token has been stored.
     */
    public static String getImToken(Context context) {
        synchronized (SettingsStore.class) {
            Context temp = context != null ? context : MainApplication.getAppContext();
            SharedPreferences prefs = temp.getSharedPreferences("Settings_Value", Context.MODE_PRIVATE);
            return prefs.getString("im_token", null);
        }
    }

    /**
     * Key separate from both the download and upload mobile-data flags.
     */
    static void setUserMobileData(Context context, boolean use) {
        Context temp = context != null ? context : MainApplication.getAppContext();
        SharedPreferences prefs = temp.getSharedPreferences("Settings_Value", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("user_mobile_data", use);
        editor.apply();
    }

    /**
     * Defaults to false when never set.
     */
    public static boolean isUserMobileData(Context context) {
        Context temp = context != null ? context : MainApplication.getAppContext();
        SharedPreferences prefs = temp.getSharedPreferences("Settings_Value", Context.MODE_PRIVATE);
        return prefs.getBoolean("user_mobile_data", false);
    }

    /**
     * Package-private writer whose value isPushEnabled reads, defaulting to true.
     */
    static void setPushEnabled(Context context, boolean enabled) {
        Context temp = context != null ? context : MainApplication.getAppContext();
        SharedPreferences prefs = temp.getSharedPreferences("Settings_Value", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("push", enabled);
        editor.apply();
    }

    // Privacy settings are stored per user, keyed by the logged-in user's id
    public static void setPrivacy(Context context, Privacy privacy) {
        // When no user is logged in nothing is written, so getPrivacy keeps returning earlier
        // values or the defaults.
        boolean isLoggedIn = AccountManager.getInstance().isLoggedIn();
        if (isLoggedIn) {
            Context temp = context != null ? context : MainApplication.getAppContext();
            String userId = AccountManager.getInstance().getUserId();
            SharedPreferences.Editor editor = temp.getSharedPreferences("Settings_Value", Context.MODE_PRIVATE).edit();
            // The key is the prefix with the id appended, e.g. id 42 gives
            // privacy_setting_profile42. Both ints go through one editor, so a single apply saves
            // them together.
            editor.putInt("privacy_setting_profile" + userId, privacy.getProfileConfig());
            editor.putInt("privacy_setting_feed" + userId, privacy.getFeedConfig());
            editor.apply();
        }
    }

    public static boolean isPushEnabled(Context context) {
        Context temp = context != null ? context : MainApplication.getAppContext();
        SharedPreferences prefs = temp.getSharedPreferences("Settings_Value", Context.MODE_PRIVATE);
        return prefs.getBoolean("push", true);
    }

    /**
     * Stored as given, with no range check.
     */
    public static void setImAcceptRule(Context context, int rule) {
        Context temp = context != null ? context : MainApplication.getAppContext();
        SharedPreferences prefs = temp.getSharedPreferences("Settings_Value", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("im_accept_rule", rule);
        editor.apply();
    }
    /**
     * Returns 0 when no rule has been stored.
     */
    public static int getImAcceptRule(Context context) {
        Context temp = context != null ? context : MainApplication.getAppContext();
        SharedPreferences prefs = temp.getSharedPreferences("Settings_Value", Context.MODE_PRIVATE);
        return prefs.getInt("im_accept_rule", 0);
    }

    public static Privacy getPrivacy(Context context) {
        // Unlike setPrivacy, this does not check login state. It builds the keys from whatever
        // getUserId returns, and a missing key gives 0 for that field.
        synchronized (SettingsStore.class) {
            Context temp = context != null ? context : MainApplication.getAppContext();
            String userId = AccountManager.getInstance().getUserId();
            SharedPreferences prefs = temp.getSharedPreferences("Settings_Value", Context.MODE_PRIVATE);
            int profile = prefs.getInt("privacy_setting_profile" + userId, 0);
            int feed = prefs.getInt("privacy_setting_feed" + userId, 0);
            return new Privacy(profile, feed);
        }
    }

    /**
     * Same null rule as getDownloadDefinition, with the same default of 2. The key is separate, so
     * online and download quality are chosen independently.
     */
    public static int getOnlineDefinition(Context context) {
        int definition = 2;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("Settings_Value", Context.MODE_PRIVATE);
            definition = prefs.getInt("online_definition", 2);
        }
        return definition;
    }


    /**
     * Whether the next lecture starts by itself when one ends. Defaults to true when never set.
     */
    public static boolean isAutoPlayNextEnabled(Context context) {
        Context temp = context != null ? context : MainApplication.getAppContext();
        SharedPreferences prefs = temp.getSharedPreferences("Settings_Value", Context.MODE_PRIVATE);
        return prefs.getBoolean("auto_play_next", true);
    }

    /**
     * Package-private writer for the key that isAutoPlayNextEnabled reads.
     */
    static void setAutoPlayNextEnabled(Context context, boolean enabled) {
        Context temp = context != null ? context : MainApplication.getAppContext();
        SharedPreferences prefs = temp.getSharedPreferences("Settings_Value", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("auto_play_next", enabled);
        editor.apply();
    }

    /**
     * With a null context this does nothing.
     */
    public static void setOnlineDefinition(Context context, int definition) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("Settings_Value", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("online_definition", definition);
            editor.apply();
        }
    }
}

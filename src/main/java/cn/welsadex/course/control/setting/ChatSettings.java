package cn.welsadex.course.control.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the chat screens, kept in the private "ChatSettings" preferences file.
 */
public class ChatSettings {
    private static ChatSettings instance;

    private final SharedPreferences prefs;

    private ChatSettings(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ChatSettings", Context.MODE_PRIVATE);
    }

    public static ChatSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (ChatSettings.class) {
                if (instance == null) {
                    instance = new ChatSettings(context);
                }
            }
        }
        return instance;
    }

    /**
     * Whether new chat messages show a notification (off while a chat is open).
     */
    public void setNotificationEnabled(boolean enabled) {
        prefs.edit().putBoolean("notification_enabled", enabled).apply();
    }
}

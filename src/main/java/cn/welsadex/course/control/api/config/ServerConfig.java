/*
 * Persists an int flag: saveServerPayFlag stores it under "server_pay" in the private
 * "ServerConfig" preferences. With a null context nothing is written, and apply() saves
 * asynchronously.
 */
package cn.welsadex.course.control.api.config;

import android.content.Context;
import android.content.SharedPreferences;

public class ServerConfig {
	public static void saveServerPayFlag(Context context, int flag) {
		saveServerConfigInt(context, "server_pay", flag);
	}

	private static void saveServerConfigInt(Context context, String key, int value) {
		if (context != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("ServerConfig", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(key, value);
			editor.apply();
		}
	}
}

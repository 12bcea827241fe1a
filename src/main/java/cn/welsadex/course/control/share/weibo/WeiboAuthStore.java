/*
 * Persists a Weibo OAuth token's uid, access token and expiry time in one shared-preferences file
 * and rebuilds a token from the same three keys, so saveToken writes exactly what loadToken reads
 * back.
 */
package cn.welsadex.course.control.share.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 *
 *         存储微博 AccessToken
 */
public class WeiboAuthStore {
	
	/**
	 * 读取本地保存的AccessToken信息
	 *
	 * @param context
	 *         应用程序上下文环境
	 *
	 * @return 返回本地保存的AccessToken信息， 如果尚未保存或已经被清空，则返回的AccessToken无效; context 为空时返回 null
	 */
	public static Oauth2AccessToken loadToken(Context context) {
		// Null comes back only when no context is given; with a context a token object is always
		// built, even from empty preferences.
		Oauth2AccessToken token = null;
		if (context != null) {
			token = new Oauth2AccessToken();
			SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android",
																  Context.MODE_APPEND);
			// Absent keys fall back to empty strings and an expiry of 0, which yields the invalid
			// token the Javadoc describes.
			token.setUid(pref.getString("uid", ""));
			token.setToken(pref.getString("access_token", ""));
			token.setExpiresTime(pref.getLong("expires_in", 0));
		}
		
		return token;
	}
	
	/**
	 * 将AccessToken信息保存到本地
	 *
	 * @param context
	 *         应用程序上下文环境
	 * @param token
	 *         AccessToken对象，包含了 uid, access_token, expires_in
	 */
	public static void saveToken(Context context, Oauth2AccessToken token) {
		if (context != null && token != null) {
			SharedPreferences.Editor editor = context.getSharedPreferences("com_weibo_sdk_android",
																		   Context.MODE_APPEND)
													 .edit();
			editor.putString("uid", token.getUid());
			editor.putString("access_token", token.getToken());
			editor.putLong("expires_in", token.getExpiresTime());
			// apply writes to disk asynchronously, but the in-memory preferences change at once,
			// so a loadToken right after sees the new values.
			editor.apply();
		}
	}
}

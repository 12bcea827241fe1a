/*
 * Asks the course server about an APK update for a package. checkAppUpdate builds a GET request to
 * the version endpoint with the package name and the channel from AppUtils. The JSON reply is
 * parsed into an UpdateInfoEntity, which reaches the caller's callback together with the tag the
 * caller passed in. A single shared instance is created lazily by getInstance.
 */
package cn.welsadex.course.control.api;

import android.net.Uri;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.domain.dao.update.UpdateInfoParser;
import cn.welsadex.course.domain.entity.update.UpdateInfoEntity;
import cn.welsadex.course.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateApi extends BaseApi {
	private static AppUpdateApi instance;

	/**
	 * Creates the instance on the first call under the class lock; later calls return the same
	 * object.
	 */
	public static AppUpdateApi getInstance() {
		if (instance == null) {
			synchronized (AppUpdateApi.class) {
				if (instance == null) {
					instance = new AppUpdateApi();
				}
			}
		}
		return instance;
	}

    /**
     * 检查更新
     * @param packageName 包名
     * @param callback
     * @param tag
     */
	public void checkAppUpdate(String packageName, final ApiCallback<UpdateInfoEntity> callback, final Object tag) {
		Uri url = Uri.parse(ApiUrls.apkVersionUrl());
		Uri.Builder uriBuilder = url.buildUpon();
		Map<String, String> params = new HashMap<>();
		params.put("packageName", packageName);
        params.put("channel", AppUtils.getChannel(MainApplication.getAppContext()));
		com.android.volley.Response.Listener<JSONObject> sucListener = new com.android.volley.Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					UpdateInfoEntity updateInfo = UpdateInfoParser.getInstance().parseUpdateInfo(response);
					callback.onSuccess(updateInfo, tag);
				} catch (JSONException e) {
					callback.onError(e, tag);
				}
			}
		};

		VolleyHelper.getRequest(buildUrl(uriBuilder.toString(), params), null, sucListener, new ErrorListener(callback, tag), tag);
	}
}

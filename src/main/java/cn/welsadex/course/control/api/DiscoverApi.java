/*
 * Requests the full category tree and the discover page data from the course base URL. Both are
 * GET calls carrying version name, platform, uuid and channel, and the JSON reply is handed to the
 * callback unparsed. Callers share one instance from getInstance.
 */
package cn.welsadex.course.control.api;

import cn.welsadex.course.control.api.config.ApiUrls;
import android.net.Uri;
import android.text.TextUtils;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DiscoverApi extends BaseApi {
	private static DiscoverApi instance;
	
	public static DiscoverApi getInstance() {
		if (instance == null) {
			synchronized (DiscoverApi.class) {
				if (instance == null) {
					instance = new DiscoverApi();
				}
			}
		}
		
		return instance;
	}
	
	public void getAllCategories(final ApiCallback<JSONObject> callback, final Object context) {
		Uri.Builder builder = Uri.parse(ApiUrls.courseBaseUrl()).buildUpon();
		// appendPath escapes each segment, unlike the appendEncodedPath calls in the other API
		// classes. The resulting path is .../course/category/all.
		builder.appendPath("course");
		builder.appendPath("category");
		builder.appendPath("all");
		
		Map<String,String> params=new HashMap<String,String>();
		params.put("welsadexVersion", AppUtils.getVersionName(MainApplication.getAppContext()));
		params.put("platform", "1");
		params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
		params.put(channelKey, AppUtils.getChannel(MainApplication.getAppContext()));
		
		VolleyHelper.getRequest(buildUrl(builder.toString(), params), (JSONObject) null, new com.android.volley.Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// The try only guards the callback: if onSuccess throws, the same callback's
					// onError is then called with that exception.
					callback.onSuccess(response, context);
				}
				catch (Exception e) {
					callback.onError(e, context);
				}
			}
			
		}, new com.android.volley.Response.ErrorListener() {

			@Override
			public void onErrorResponse(com.android.volley.VolleyError error) {
				// Network and HTTP failures are forwarded straight to the callback, without the
				// shared ErrorListener wrapper.
				callback.onError(error, context);
			}
			
		}, context);
	}
	
	public void getDiscoverCourses(String userId, final ApiCallback<JSONObject> callback, final Object context) {
		Uri.Builder builder = Uri.parse(ApiUrls.courseBaseUrl()).buildUpon();
		builder.appendPath("discover");
		
		Map<String,String> params = new HashMap<String, String>();
		// userId is optional, and a null or empty value leaves it out of the query.
		if (!TextUtils.isEmpty(userId)) {
			params.put("userId", userId);
		}
		// The discover request sends parameter version 2.
		params.put("version", String.valueOf(2));
		params.put("welsadexVersion", AppUtils.getVersionName(MainApplication.getAppContext()));
		params.put("platform", "1");
		params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
		params.put(channelKey, AppUtils.getChannel(MainApplication.getAppContext()));
		
		VolleyHelper.getRequest(buildUrl(builder.toString(), params), (JSONObject) null, new com.android.volley.Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject result) {
				try {
					callback.onSuccess(result, context);
				}
				catch (Exception e) {
					callback.onError(e, context);
				}
			}
			
		}, new com.android.volley.Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(com.android.volley.VolleyError error) {
				callback.onError(error, context);
			}
			
		}, context);
	}
}

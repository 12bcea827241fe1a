/*
 * Sends a user feedback message as a POST to the feedback URL, adding optional device details.
 * submitFeedback fills a parameter map, then wraps the caller's callback in two Volley listeners:
 * the raw string reply goes to onSuccess and any VolleyError goes to onError, each with the
 * caller's context. Unlike the sibling request classes, it has no shared instance and adds no sign
 * parameter.
 */
package cn.welsadex.course.control.api;

import cn.welsadex.course.control.api.config.ApiUrls;
import android.os.Build;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedbackApi extends BaseApi {
    public void submitFeedback(String userId, String feedback, String contact, final ApiCallback<String> callback, final Object context) {
        Map<String, String> params = new HashMap<String, String>();
        // A null userId leaves the key out, so feedback can be sent without an account; contact
        // and content are put as given, even when null.
        if (userId != null) {
            params.put("userId", userId);
        }
        params.put("contact", contact);
        params.put("content", feedback);
        String imsi = AppUtils.getImsi(MainApplication.getAppContext());
        // An empty IMSI is treated like a missing one and is not sent.
        if (imsi != null && imsi.length() > 0) {
            params.put("imsi", imsi);
        }
        if (Build.MODEL != null) {
            params.put("phoneModel", Build.MODEL);
        }
        if (Build.VERSION.RELEASE != null) {
            params.put("phoneSystem", "Android " + Build.VERSION.RELEASE);
        }
        params.put("appVersion", AppUtils.getVersionName(MainApplication.getAppContext()));
        com.android.volley.Response.Listener<String> listener = new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess(response, context);
            }
        };
        com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                callback.onError(error, context);
            }
        };
        VolleyHelper.postRequest(ApiUrls.feedbackUrl(), params, listener, errorListener, context);
    }
}

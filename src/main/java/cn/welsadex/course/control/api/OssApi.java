/*
 * Talks to the course server's upload store: it fetches temporary OSS credentials, requests upload
 * keys and the server time, reports finished uploads and submits course data. fetchStsToken alone
 * is synchronous, blocking on a Volley RequestFuture, and it also saves the token's expiration in
 * EditorPrefs. The other methods post or put through VolleyHelper and answer through ApiCallback
 * with the caller's context, and any listener exception becomes onError. Endpoint URLs come from
 * private helpers under ApiUrls.courseUrl.
 */
package cn.welsadex.course.control.api;

import android.text.TextUtils;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.control.publish.editor.EditorPrefs;
import cn.welsadex.course.domain.entity.oss.OssKeys;
import cn.welsadex.course.utils.Logger;

import com.alibaba.sdk.android.oss.model.OSSFederationToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton built with the same double-checked pattern as the other API classes.
 */
public class OssApi extends BaseApi {

    private static OssApi instance;

    public static OssApi getInstance() {
        if (instance == null) {
            synchronized (OssApi.class) {
                if (instance == null) {
                    instance = new OssApi();
                }
            }
        }
        return instance;
    }

    private static String getKeysUrl() {
        return ApiUrls.courseUrl() + "/store/upload/keys";
    }

    private static String getStsTokenUrl() {
        return ApiUrls.courseUrl() + "/store/upload/sts-token";
    }

    private static String getUploadResultUrl() {
        return ApiUrls.courseUrl() + "/store/upload/result";
    }

    private static String getCoursePreUrl() {
        return ApiUrls.courseUrl() + "/course-pre";
    }

    private static String getCoursePreMapUrl() {
        return ApiUrls.courseUrl() + "/course-pre/map";
    }

    private static String getTimestampUrl() {
        return ApiUrls.courseUrl() + "/store/upload/timestamp";
    }

    /**
     * Returns null on any failure, whether network, timeout or a missing field, with the exception
     * only printed, so callers must test the result for null.
     */
    public OSSFederationToken fetchStsToken(final String userId, final String sessionId) {
        final String url = getStsTokenUrl();
        OSSFederationToken federationToken = null;
        try {
            final Map<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("sessionId", sessionId);

            // The future serves as both the success and the error listener, turning the queued
            // request into one the caller can wait on.
            com.android.volley.toolbox.RequestFuture future = com.android.volley.toolbox.RequestFuture.newFuture();
            // Method 1 is Volley's POST; the overridden getParams supplies userId and sessionId as
            // form fields.
            com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(1, url, future, future) {
                @Override
                protected Map<String, String> getParams() {
                    return params;
                }
            };

            // 30000 ms timeout, zero retries and a backoff multiplier of 1.0, so there is a single
            // attempt lasting up to 30 seconds.
            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 0, 1.0f));
            MainApplication.getImageLoader().add(request);
            // Blocks the calling thread until Volley delivers; a Volley error arrives as an
            // ExecutionException and ends in the null return.
            String response = (String) future.get();
            JSONObject result = new JSONObject(response);
            String accessKeyId = result.getString("accessKeyId");
            String accessKeySecret = result.getString("accessKeySecret");
            String securityToken = result.getString("securityToken");
            long expiration = result.getLong("expiration");
            // Saved only after all four fields parse, so a partial response stores no expiration.
            EditorPrefs.saveOssExpiringTime(MainApplication.getAppContext(), expiration);
            federationToken = new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return federationToken;
    }

    public void requestUploadKeys(String userId, String sessionId, int imgCount, int videoCount, final ApiCallback<OssKeys[]> callback, final Object context) {
        final String url = getKeysUrl();
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        // Counts of zero or less are omitted rather than sent as 0.
        if (imgCount > 0) {
            params.put("imgCount", String.valueOf(imgCount));
        }
        if (videoCount > 0) {
            params.put("videoCount", String.valueOf(videoCount));
        }
        VolleyHelper.postRequest(url, params, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Index 0 holds the image keys and index 1 the video keys; either is null when
                    // the response has no such section.
                    OssKeys imgParams = object.has("imgParams") ? OssKeys.parse(object.getJSONObject("imgParams")) : null;
                    OssKeys videoParams = object.has("videoParams") ? OssKeys.parse(object.getJSONObject("videoParams")) : null;
                    callback.onSuccess(new OssKeys[]{imgParams, videoParams}, context);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e, context);
                }
            }
        }, new ErrorListener(callback, context), context);
    }

    public void requestServerTime(String userId, String sessionId, final ApiCallback<Integer> callback, final Object context) {
        final String url = getTimestampUrl();
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        VolleyHelper.postRequest(url, params, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The value is read as a double and truncated toward zero, e.g. 1234567890.9
                    // becomes 1234567890; by Java's cast rules anything above 2147483647 becomes
                    // that maximum.
                    int time = (int) object.getDouble("time");
                    callback.onSuccess(time, context);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e, context);
                }
            }
        }, new ErrorListener(callback, context), context);
    }

    public void reportUploadResult(String userId, String sessionId, String imgObjects, String videoObjectKeys, final ApiCallback<Map<String, String>> callback, final Object context) {
        final String url = getUploadResultUrl();
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        // Null or empty object lists are left out of the request.
        if (!TextUtils.isEmpty(imgObjects)) {
            params.put("imgObjects", imgObjects);
        }
        if (!TextUtils.isEmpty(videoObjectKeys)) {
            params.put("videoObjectKeys", videoObjectKeys);
        }

        VolleyHelper.postRequest(url, params, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Map<String, String> result = new HashMap<>();
                    JSONObject object = new JSONObject(response);
                    // Both sections merge into one map keyed by the response's own keys: image
                    // entries map to their nested _id, video entries to their plain string value;
                    // a key present in both ends with the video value, since videos are read
                    // second.
                    if (object.has("images")) {
                        JSONObject objImages = object.getJSONObject("images");
                        Iterator<String> keys = objImages.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            result.put(key, objImages.getJSONObject(key).getString("_id"));
                        }
                    }
                    if (object.has("videos")) {
                        JSONObject objVideos = object.getJSONObject("videos");
                        Iterator<String> keys = objVideos.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            result.put(key, objVideos.getString(key));
                        }
                    }
                    callback.onSuccess(result, context);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e, context);
                }
            }
        }, new ErrorListener(callback, context), context);
    }

    public void submitCourseData(final String courseId, String userId, String sessionId, String data, final ApiCallback<String> callback, final Object context) {
        final String url;
        // An empty courseId creates a new record by POST to /course-pre; a non-empty one updates
        // by PUT to /course-pre/map with courseId added to the params.
        if (TextUtils.isEmpty(courseId)) {
            url = getCoursePreUrl();
        } else {
            url = getCoursePreMapUrl();
        }
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        params.put("data", data);
        if (!TextUtils.isEmpty(courseId)) {
            params.put("courseId", courseId);
        }
        Logger.debug("OssApi", "data: " + data);
        com.android.volley.Response.Listener<String> listener = new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // For an update the given courseId is returned without reading the body; for a
                // create the server's courseId field is returned, and its absence goes to onError.
                if (!TextUtils.isEmpty(courseId)) {
                    callback.onSuccess(courseId, context);
                } else {
                    try {
                        JSONObject object = new JSONObject(response);
                        String visitId = object.getString("courseId");
                        callback.onSuccess(visitId, context);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError(e, context);
                    }
                }
            }
        };
        if (!TextUtils.isEmpty(courseId)) {
            VolleyHelper.putRequest(url, params, listener, new ErrorListener(callback, context), context);
        } else {
            VolleyHelper.postRequest(url, params, listener, new ErrorListener(callback, context), context);
        }
    }

}

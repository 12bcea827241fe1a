/*
 * Instant messaging support calls — token exchange, unread history, block list checks and changes,
 * permission checks and message sending — through a lazily created shared instance. Each method
 * fills a parameter map, then either folds it into the URL with buildUrl or passes it to
 * VolleyHelper with a POST or PUT, and turns the reply into the value type the caller's
 * ApiCallback expects, such as Boolean, JSONArray, String or Object[]. Failures go to
 * AccountErrorListener or to the plain ErrorListener, depending on the method, always with the
 * caller's context.
 */
package cn.welsadex.course.control.api;

import cn.welsadex.course.control.api.config.ApiUrls;
import android.text.TextUtils;

import cn.welsadex.course.common.network.VolleyHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApi2 extends BaseApi {
    private static UserApi2 instance;

    /**
     * Double-checked lazy creation: the unlocked null test skips locking once the instance exists,
     * and the locked test stops racing threads from each building one.
     */
    public static UserApi2 getInstance() {
        if (instance == null) {
            synchronized (UserApi2.class) {
                if (instance == null) {
                    instance = new UserApi2();
                }
            }
        }
        return instance;
    }

    /**
     * POSTs userId, token and timestamp to the message ack URL and parses the string reply into a
     * JSONObject; a body that is not valid JSON reaches onError.
     */
    public void fetchToken(String userId, String userToken, long timestamp, final ApiCallback<JSONObject> callback, final Object context) {
        String postUrl = ApiUrls.messageAckUrl();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", userToken);
        params.put("userId", userId);
        params.put("timestamp", Long.toString(timestamp));
        com.android.volley.Response.Listener<String> listener = new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    callback.onSuccess(resp, context);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(e, context);
                }
            }
        };
        // This is the only call here that uses the retry overload of postRequest, with 1 as the
        // final argument.
        VolleyHelper.postRequest(postUrl, params, listener, new AccountErrorListener(callback, context), context, 1);
    }

    public void fetchUnreadMessages(String userId, String userToken, final ApiCallback<JSONArray> callback, final Object context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", userToken);
        params.put("userId", userId);
        String url = buildUrl(ApiUrls.imHistoryUrl(), params);
        com.android.volley.Response.Listener<JSONObject> listener = new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The callback gets null when the reply has no "unread_messages" array, because
                // optJSONArray returns null instead of throwing.
                JSONArray unreadMessages = response.optJSONArray("unread_messages");
                callback.onSuccess(unreadMessages, context);
            }
        };
        VolleyHelper.getRequest(url, null, listener, new AccountErrorListener(callback, context), context);
    }

    public void checkBlockStatus(String userId, String userToken, String inspectiveUserId, final ApiCallback<Boolean> callback, final Object context) {
        // The block list URL ends in the user id; the token and the other user to check go in the
        // query.
        String url = cn.welsadex.course.utils.Uri.parse(ApiUrls.blackListUrl()).buildUpon().appendPath(userId).toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", userToken);
        params.put("inspectiveUserId", inspectiveUserId);
        url = buildUrl(url, params);
        com.android.volley.Response.Listener<JSONObject> listener = new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null callback is allowed here and the reply is then dropped. isBlock 1 gives
                // true; any other value, or a missing key that defaults to 0, gives false.
                if (callback != null) {
                    int isBlock = response.optInt("isBlock", 0);
                    callback.onSuccess(isBlock == 1, context);
                }
            }
        };
        com.android.volley.Response.ErrorListener errorListener = new ErrorListener(callback, context);
        VolleyHelper.getRequest(url, null, listener, errorListener, context);
    }

    /**
     * Posts the message to the forward URL. A stat of 1 in the reply gives true and anything else
     * false, so a refusal from the server arrives as onSuccess(false), not onError.
     */
    public void sendMessage(String content, String fromUserId, String messageType, String token, String toUserId, final ApiCallback<Boolean> callback, final Object context) {
        String url = ApiUrls.forwardUrl();
        Map<String, String> params = new HashMap<String, String>();
        params.put("content", content);
        params.put("fromUserId", fromUserId);
        params.put("messageType", messageType);
        params.put("token", token);
        params.put("toUserId", toUserId);
        com.android.volley.Response.Listener<String> listener = new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject respObj = new JSONObject(response);
                    int stat = respObj.optInt("stat", 0);
                    callback.onSuccess(stat == 1, context);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(e, context);
                }
            }
        };
        com.android.volley.Response.ErrorListener errorListener = new AccountErrorListener(callback, context);
        VolleyHelper.postRequest(url, params, listener, errorListener, context);
    }

    /**
     * Requests an IM token through a GET. Name and portrait are sent only when they are non-empty,
     * and the query's refresh is "1" when the flag is true, otherwise "0".
     */
    public void registerUser(String userId, String userToken, String userName, String portraitUri,
            String deviceToken, boolean refresh, final ApiCallback<Object[]> callback, final Object context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", userToken);
        params.put("userId", userId);
        if (!TextUtils.isEmpty(userName)) {
            params.put("name", userName);
        }
        if (!TextUtils.isEmpty(portraitUri)) {
            params.put("portraitUri", portraitUri);
        }
        // deviceId is put even when deviceToken is null or empty, unlike name and portraitUri.
        params.put("deviceId", deviceToken);
        params.put("refresh", refresh ? "1" : "0");
        String url = buildUrl(ApiUrls.imTokenUrl(), params);
        com.android.volley.Response.Listener<JSONObject> listener = new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A missing token yields null and a missing sendStrategy yields 0; the array holds
                // the token at index 0 and sendStrategy, boxed as an Integer, at index 1.
                String token = response.optString("token", null);
                int sendStrategy = response.optInt("sendStrategy", 0);
                callback.onSuccess(new Object[] {
                        token, sendStrategy
                }, context);
            }
        };
        VolleyHelper.getRequest(url, null, listener, new AccountErrorListener(callback, context), context);
    }

    /**
     * PUTs to the same block list URL as checkBlockStatus, with token and blockUserId passed to
     * putRequest as a map rather than folded into the URL; a null callback drops the raw string
     * reply.
     */
    public void blockUser(String userId, String key, String blockUserId, final ApiCallback<String> callback, final Object context) {
        String url = cn.welsadex.course.utils.Uri.parse(ApiUrls.blackListUrl()).buildUpon().appendPath(userId).toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", key);
        params.put("blockUserId", blockUserId);
        final com.android.volley.Response.Listener<String> listener = new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callback != null) {
                    callback.onSuccess(response, context);
                }
            }
        };
        com.android.volley.Response.ErrorListener errorListener = new ErrorListener(callback, context);
        VolleyHelper.putRequest(url, params, listener, errorListener, context);
    }

    /**
     * Uses the same URL as blockUser but sends a DELETE; token and unblockUserId are folded into
     * the query, since the deleteRequest call here takes no parameter map.
     */
    public void unblockUser(String userId, String key, String unblockUserId, final ApiCallback<String> callback, final Object context) {
        String url = cn.welsadex.course.utils.Uri.parse(ApiUrls.blackListUrl()).buildUpon().appendPath(userId).toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", key);
        params.put("unblockUserId", unblockUserId);
        url = buildUrl(url, params);
        final com.android.volley.Response.Listener<String> listener = new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callback != null) {
                    callback.onSuccess(response, context);
                }
            }
        };
        com.android.volley.Response.ErrorListener errorListener = new ErrorListener(callback, context);
        VolleyHelper.deleteRequest(url, listener, errorListener, context);
    }

    public void checkPermission(String userId, String key, String targetUserId, final ApiCallback<Boolean> callback, final Object context) {
        // The URL pattern from UserApi is filled by String.format with the target user id, and the
        // caller's id and session key are then added as query parameters.
        String url = String.format(UserApi.getImPermissionUrl(), targetUserId);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("sessionId", key);
        url = buildUrl(url, params);
        com.android.volley.Response.Listener<JSONObject> listener = new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The reply must hold a boolean "permission" key; otherwise getBoolean throws
                    // and the caller gets onError with the JSONException.
                    boolean permission = response.getBoolean("permission");
                    callback.onSuccess(permission, context);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(e, context);
                }
            }
        };
        com.android.volley.Response.ErrorListener errorListener = new AccountErrorListener(callback, context);
        VolleyHelper.getRequest(url, null, listener, errorListener, context);
    }
}

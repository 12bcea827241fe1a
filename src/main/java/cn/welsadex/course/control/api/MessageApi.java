/*
 * Client calls for the in-app message centre and for push statistics, through one lazily created
 * shared instance. Most methods append the user id to the message2 client URL, add the session
 * token, message type and paging range, and send a GET whose JSON reply MessageParser turns into
 * entities for the caller's callback; failures go to an AccountErrorListener built with that
 * callback and context. markAllRead and syncUnreadCount take no callback: the first sends a PUT
 * and only logs the reply, the second stores three unread counters in UnreadCountStorage and then
 * posts a ClickEvent on the default EventBus. reportPushStat does no networking itself and hands
 * its map to StatisticApi.
 */
package cn.welsadex.course.control.api;

import cn.welsadex.course.control.api.config.ApiUrls;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.push.UnreadCountStorage;
import cn.welsadex.course.domain.dao.message.MessageParser;
import cn.welsadex.course.domain.entity.message.MsgBaseEntity;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.Logger;

import de.greenrobot.event.EventBus;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageApi extends BaseApi {
	
	private static MessageApi instance;

	/**
	 * Double-checked lazy creation: the unlocked null test avoids locking after the first call,
	 * and the locked test keeps two racing threads from creating two instances.
	 */
	public static MessageApi getInstance() {
		if (instance == null) {
			synchronized (MessageApi.class) {
				if (instance == null) {
					instance = new MessageApi();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 发送push消息被点击或接收的统计行为
	 * @param context
	 * @param messageId
	 * @param isClick
	 */
    public void reportPushStat(Context context, String messageId, boolean isClick) {
        // The event is "click" when isClick is true, otherwise "receive"; clientVersion prefixes
        // the version code with v_, so version code 42 is sent as "v_42".
        Map<String, String> params = new HashMap<String, String>();
        params.put("messageId", messageId);
        params.put("opVersion", "op_5");
        params.put("clientVersion", "v_" + AppUtils.getVersionCode(context));
        params.put("event", (isClick ? "click" : "receive"));
        params.put("platform", "1");
        // userId is sent only when logged in and the id is non-empty, and uuid only when AppUtils
        // returns non-null, so a record may carry both, one or neither identifier.
        if (AccountManager.getInstance().isLoggedIn() && !TextUtils.isEmpty(AccountManager.getInstance().getUserId())) {
            params.put("userId", AccountManager.getInstance().getUserId());
        }
        if (AppUtils.getUuid(MainApplication.getAppContext()) != null) {
            params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
        }
        // Nothing comes back to the caller; the map goes to StatisticApi under the name
        // "opPushStat".
        StatisticApi.getInstance().postStatistic("opPushStat", params);
    }
	
    /**
     * Fetches one page of discussion messages; start and end are sent unchanged as the range, and
     * parseCommentMessages turns the reply into entities.
     */
    public void fetchDiscussionMessages(String userId, String token, int start, int end, final ApiCallback<List<MsgBaseEntity>> callback, final Object context) {
        Uri.Builder uriBuilder = Uri.parse(ApiUrls.message2ClientUrl()).buildUpon();
        // The user id becomes a path segment without escaping, so it must already be valid in a
        // URL path.
        uriBuilder.appendEncodedPath(userId);    
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", token);
        params.put("msgType", "discussion");
        params.put("start", String.valueOf(start));
        params.put("end", String.valueOf(end));
        params.put("version", "and_5");
        com.android.volley.Response.Listener<JSONObject> listener = new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    List<MsgBaseEntity> discussionMessages = MessageParser.parseCommentMessages(response);
                    callback.onSuccess(discussionMessages, context);
                } catch (JSONException e) {
                    // A reply that cannot be parsed reaches onError with the JSONException, while
                    // network and HTTP failures go through AccountErrorListener.
                    callback.onError(e, context);
                }
            }
        };
        String url = buildUrl(uriBuilder.toString(), params);
        VolleyHelper.getRequest(url, null, listener, new AccountErrorListener(callback, context), context);
    }
    
    /**
     * Unlike the other calls here, the URL is built from baseUrl plus api/v2/message2/tag, and
     * failures go to the plain ErrorListener rather than AccountErrorListener; userId and mac are
     * each sent only when non-empty.
     */
    public void fetchTags(String userId, String mac, final ApiCallback<Set<String>> callback, final Object context) {
        Uri.Builder uriBuilder = Uri.parse(ApiUrls.baseUrl()).buildUpon();
        uriBuilder.appendEncodedPath("api");
        uriBuilder.appendEncodedPath("v2");
        uriBuilder.appendEncodedPath("message2");
        uriBuilder.appendEncodedPath("tag");
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        }
        if (!TextUtils.isEmpty(mac)) {
            params.put("mac", mac);
        }
        params.put("opTag", "op_5");
        com.android.volley.Response.Listener<JSONObject> listener = new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply without a "tagList" array throws and ends in onError; the HashSet
                    // drops repeated tags, so ["a","b","a"] yields a set of two.
                    JSONArray tagListJsonArray = response.getJSONArray("tagList");
                    Set<String> tagList = new HashSet<String>();
                    for (int i = 0; i < tagListJsonArray.length(); i++) {
                        tagList.add(tagListJsonArray.getString(i));
                    }
                    callback.onSuccess(tagList, context);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(e, context);
                }
            }
        };
        String url = buildUrl(uriBuilder.toString(), params);
        VolleyHelper.getRequest(url, null, listener, new ErrorListener(callback, context), context);
    }
    
    /**
     * Sends a PUT to read/all/{userId}; with no caller callback the reply is only logged, and
     * errors go to an AccountErrorListener built with a null callback and null context.
     */
    public void markAllRead(String userId, String sessionId, String msgType) {
        Uri.Builder uriBuilder = Uri.parse(ApiUrls.message2ClientUrl()).buildUpon();
        uriBuilder.appendEncodedPath("read");
        uriBuilder.appendEncodedPath("all");
        uriBuilder.appendEncodedPath(userId);  
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", sessionId);
        params.put("msgType", msgType);
        params.put("version", "and_5");
        com.android.volley.Response.Listener<String> listener = new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.info("MessageApi", " mark all read");
                Logger.debug("MessageApi", "res: " + response);
            }
        };
        VolleyHelper.putRequest(uriBuilder.toString(), params, listener, new AccountErrorListener(null, null), null);
    }
	
    /**
     * Sends the removal as a GET through BaseApi's getJson, with the user id in the path and
     * sessionId, messageId and mType in the query; the callback receives the JSON reply.
     */
    public void removeMessage(String userId, String sessionId, String messageId, int mType, final ApiCallback<JSONObject> callback, final Object context) {
        Uri.Builder uriBuilder = Uri.parse(ApiUrls.message2ClientUrl()).buildUpon();
        uriBuilder.appendEncodedPath("remove");
        uriBuilder.appendEncodedPath(userId);    
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", sessionId);
        params.put("messageId", messageId);
        params.put("mType", String.valueOf(mType));
        params.put("version", "and_5");
        String url = buildUrl(uriBuilder.toString(), params);
        getJson(url, callback, context);
	}
    
    public void syncUnreadCount() {
        // Does nothing when no account is logged in. The request asks for the range 0 to 1 with
        // showNo=1, and the listener reads only the unReadNo counters from the reply.
        if (AccountManager.getInstance().isLoggedIn()) {
            Uri.Builder uriBuilder = Uri.parse(ApiUrls.message2ClientUrl()).buildUpon();
            uriBuilder.appendEncodedPath(AccountManager.getInstance().getUserId());    
            Map<String, String> params = new HashMap<String, String>();
            params.put("sessionId", AccountManager.getInstance().getToken());
            params.put("msgType", "all");
            params.put("start", String.valueOf(0));
            params.put("end", String.valueOf(1));
            params.put("showNo", String.valueOf(1));
            params.put("version", "and_5");
            com.android.volley.Response.Listener<JSONObject> listener = new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // A missing unReadNo object, or a missing key inside it, counts as zero, so
                    // the stored counter is reset to 0 rather than left as it was; for example
                    // {"unReadNo":{"like":3}} stores system 0, like 3 and discussion 0.
                    JSONObject unRead = response.optJSONObject("unReadNo");
                    int discussionCount = 0;
                    int systemCount = 0;
                    int likeCount = 0;
                    if (unRead != null) {
                        discussionCount = unRead.optInt("discussion", 0);
                        systemCount = unRead.optInt("system", 0);
                        likeCount = unRead.optInt("like", 0);
                        
                    }
                    // The counters are stored under the user id read when the reply arrives, not
                    // the id that was current when the request was sent.
                    UnreadCountStorage.setNotifyCount(null, AccountManager.getInstance().getUserId(), systemCount);
                    UnreadCountStorage.setLikeCollectionCount(null, AccountManager.getInstance().getUserId(), likeCount);
                    UnreadCountStorage.setCommentCount(null, AccountManager.getInstance().getUserId(), discussionCount);
                    // The ClickEvent is posted only after all three counters are stored, so a
                    // subscriber that reads UnreadCountStorage sees the new values.
                    EventBus.getDefault().post(new Events.ClickEvent());
                }
            };
            String url = buildUrl(uriBuilder.toString(), params);
            VolleyHelper.getRequest(url, null, listener, new AccountErrorListener(null, null), null);
        }
    }

    /**
     * Same request shape as fetchDiscussionMessages, but with msgType "system" and parsing by
     * parseSystemMessages.
     */
    public void fetchSystemMessages(String userId, String token, int start, int end, final ApiCallback<List<MsgBaseEntity>> callback, final Object context) {
        Uri.Builder uriBuilder = Uri.parse(ApiUrls.message2ClientUrl()).buildUpon();
        uriBuilder.appendEncodedPath(userId);    
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", token);
        params.put("msgType", "system");
        params.put("start", String.valueOf(start));
        params.put("end", String.valueOf(end));
        params.put("version", "and_5");
        com.android.volley.Response.Listener<JSONObject> listener = new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    List<MsgBaseEntity> systemMessages = MessageParser.parseSystemMessages(response);
                    callback.onSuccess(systemMessages, context);
                } catch (JSONException e) {
                    callback.onError(e, context);
                }
            }
        };
        String url = buildUrl(uriBuilder.toString(), params);
        VolleyHelper.getRequest(url, null, listener, new AccountErrorListener(callback, context), context);
    }
    
    /**
     * Same request shape as the other message fetches, but with msgType "like" and parsing by
     * parseLikeMessages.
     */
    public void fetchLikeMessages(String userId, String token, int start, int end, final ApiCallback<List<MsgBaseEntity>> callback, final Object context) {
        Uri.Builder uriBuilder = Uri.parse(ApiUrls.message2ClientUrl()).buildUpon();
        uriBuilder.appendEncodedPath(userId);    
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", token);
        params.put("msgType", "like");
        params.put("start", String.valueOf(start));
        params.put("end", String.valueOf(end));
        params.put("version", "and_5");
        com.android.volley.Response.Listener<JSONObject> listener = new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    List<MsgBaseEntity> systemMessages = MessageParser.parseLikeMessages(response);
                    callback.onSuccess(systemMessages, context);
                } catch (JSONException e) {
                    callback.onError(e, context);
                }
            }
        };
        String url = buildUrl(uriBuilder.toString(), params);
        VolleyHelper.getRequest(url, null, listener, new AccountErrorListener(callback, context), context);
    }
}

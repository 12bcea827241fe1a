/*
 * Wraps the server's user-relationship calls: fan and following lists, a user's feed, homepage and
 * profile, single and batch follow, unfollow and a follow message. Each method fills a parameter
 * map, formats one of the URL templates with an id, and hands the request to VolleyHelper with an
 * anonymous listener and an ErrorListener holding the same callback and context. Results return
 * only through ApiCallback.onSuccess or onError, with the caller's context passed back. List and
 * homepage responses also copy follow and fan counts into AccountManager when they belong to the
 * logged-in user, and post a PagingEvent on the default EventBus.
 */
package cn.welsadex.course.control.api;

import android.text.TextUtils;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.control.events.PagingEvent;
import cn.welsadex.course.domain.dao.parse.CourseItemParser;
import cn.welsadex.course.domain.dao.user.UserJsonParser;
import cn.welsadex.course.domain.dao.user.UserParser;
import cn.welsadex.course.domain.entity.course.CourseItem;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.AppUtils;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance; it keeps no per-request state, so one instance serves
 * every caller.
 */
public class FriendApi extends BaseApi {

    private static FriendApi instance;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test under the class lock stops two threads that both saw null from each creating one.
     */
    public static FriendApi getInstance() {
        if (instance == null) {
            synchronized (FriendApi.class) {
                if (instance == null) {
                    instance = new FriendApi();
                }
            }
        }
        return instance;
    }

    /**
     * Each template's %s is filled by String.format, usually with a target user id;
     * followUsersBatch fills this one with the literal "batch" instead.
     */
    public static String getFollowUrl() {
        return ApiUrls.userUrl() + "/follow/%s";
    }

    public static String getFollowingUrl() {
        return ApiUrls.userUrl() + "/%s/friends/follow";
    }


    public static String getUnfollowUrl() {
        return ApiUrls.userUrl() + "/unfollow/%s";
    }

    public static String getFansUrl() {
        return ApiUrls.userUrl() + "/%s/friends/fans";
    }

    public static String getHomepageUrl() {
        return ApiUrls.userUrl() + "/%s/homepage";
    }

    public static String getFeedsUrl() {
        return ApiUrls.userUrl() + "/%s/feeds";
    }

    /**
     * 获取某个用户的粉丝列表
     *
     * @param start        开始
     * @param end          结束
     * @param userId       用户id
     * @param targetUserId 好友id
     * @param callback
     */
    public void loadFans(int start, int end, String userId, final String targetUserId, final ApiCallback<List<BaseUser>> callback, final Object context) {
        // The user whose fans are listed goes into the path; the viewer's userId is an optional
        // parameter, left out when null or empty.
        final String url = String.format(getFansUrl(), targetUserId);
        Map<String, String> params = new HashMap<>();
        // start and end are sent as decimal strings exactly as given; no range or order check is
        // made here.
        params.put("start", Integer.toString(start));
        params.put("end", Integer.toString(end));
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        }
        com.android.volley.Response.Listener<JSONObject> listener = new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                try {
                    // getInt throws JSONException if either count is missing, which skips the
                    // account update, the event and the list, and goes straight to onError.
                    int fansNo = object.getInt("fansNo");
                    int followNo = object.getInt("followNo");
                    //update follow fans number
                    AccountManager am = AccountManager.getInstance();
                    // Stored counts change only when the list belongs to the logged-in user, so
                    // browsing someone else's fans leaves them alone; targetUserId must be
                    // non-null, since the catch below handles only JSONException.
                    if (am.isLoggedIn() && targetUserId.equals(am.getUserId())) {
                        AccountManager.getInstance().updateFollowAndFansNum(MainApplication.getAppContext(), followNo, fansNo);
                    }
                    // The event is posted before the users array is parsed, so a response with
                    // valid counts but a bad users array still sends the event and then reports
                    // onError.
                    EventBus.getDefault().post(new PagingEvent(followNo, fansNo, targetUserId));

                    ArrayList<BaseUser> friends = UserJsonParser.parseUsers(object.getJSONArray("users"));
                    callback.onSuccess(friends, context);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(e, context);
                }
            }
        };

        // A GET with a null body; network or HTTP failures reach the same callback and context
        // through the ErrorListener.
        VolleyHelper.getRequest(this.buildUrl(url, params), (JSONObject)null, listener, new ErrorListener(callback, context), context);
    }

    /**
     * 获取我关注的人的最新发布
     *
     * @param userId
     * @param start
     * @param end
     * @param targetUserId
     * @param callback
     */
    public void loadFeeds(String userId, int start, int end, String targetUserId, final ApiCallback<ArrayList<CourseItem>> callback, final Object context) {
        final String url = String.format(getFeedsUrl(), targetUserId);
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        }
        params.put("start", Integer.toString(start));
        params.put("end", Integer.toString(end));
        // version is always sent as "1", unlike the list calls, which send no version.
        params.put("version", "1");
        com.android.volley.Response.Listener<JSONObject> listener = new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    callback.onError(new Exception("response is null"), context);
                } else {
                    try {
                        // isFeedAllowed falls back to true when the field is absent or not a
                        // boolean.
                        boolean isFeedAllowed = response.optBoolean("isFeedAllowed", true);
                        List<CourseItem> items = CourseItemParser.parseCourseItems(response.getJSONArray("feeds"));
                        // On success the context argument is an Object[] of {context,
                        // isFeedAllowed}, not the bare context, so callers unpack index 0 for
                        // their context and index 1 for the flag; errors still receive the bare
                        // context.
                        callback.onSuccess((ArrayList<CourseItem>) items, new Object[]{context, isFeedAllowed});
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError(e, context);
                    }
                }
            }
        };
        VolleyHelper.getRequest(this.buildUrl(url, params), (JSONObject)null, listener, new ErrorListener(callback, context), context);
    }

    /**
     * 获取某个用户的关注列表（朋友）
     *
     * @param start        开始
     * @param end          结束
     * @param userId       用户id
     * @param targetUserId 好友id
     * @param callback
     */
    public void loadFollowing(int start, int end, String userId, final String targetUserId, final ApiCallback<List<BaseUser>> callback, final Object context) {
        // Same contract as loadFans.
        final String url = String.format(getFollowingUrl(), targetUserId);
        Map<String, String> params = new HashMap<>();
        params.put("start", Integer.toString(start));
        params.put("end", Integer.toString(end));
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        }
        // The URL is built before the listener here; the request it produces matches what loadFans
        // would build for the same arguments.
        final String requestUrl = this.buildUrl(url, params);
        com.android.volley.Response.Listener<JSONObject> listener = new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                try {
                    int followNo = object.getInt("followNo");
                    int fansNo = object.getInt("fansNo");
                    //update follow fans number
                    AccountManager am = AccountManager.getInstance();
                    if (am.isLoggedIn() && targetUserId.equals(am.getUserId())) {
                        AccountManager.getInstance().updateFollowAndFansNum(MainApplication.getAppContext(), followNo, fansNo);
                    }
                    EventBus.getDefault().post(new PagingEvent(followNo, fansNo, targetUserId));

                    ArrayList<BaseUser> friends = UserJsonParser.parseUsers(object.getJSONArray("users"));
                    callback.onSuccess(friends, context);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(e, context);
                }
            }
        };
        VolleyHelper.getRequest(requestUrl, (JSONObject)null, listener, new ErrorListener(callback, context), context);
    }

    /**
     * Each op* source field is sent only when set, with -1 meaning unset for ints and null meaning
     * unset for strings; several go out under other parameter names.
     */
    public void loadHomepage(String userId, final String targetUserId, int opSource, String opSourceCategoryId, int opSourceCategoryPosition,
                             int opSourceCard, String opMomentId, String opMomentDiscussionId, int opSourceMomentCard,
                             String opSourceMomentCourseId, final ApiCallback<BaseUser> callback, final Object context) {
        final String url = String.format(getHomepageUrl(), targetUserId);
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        }
        if (opSource != -1) {
            params.put("opSource", Integer.toString(opSource));
        }
        if (opSourceCard != -1) {
            // opSourceCard is sent as opSourcePos, opSourceMomentCourseId as opSourceCourseId and
            // opSourceMomentCard as opSourceTabType.
            params.put("opSourcePos", Integer.toString(opSourceCard));
        }
        if (opSourceMomentCourseId != null) {
            params.put("opSourceCourseId", opSourceMomentCourseId);
        }
        if (opSourceCategoryId != null) {
            params.put("opSourceCategoryId", opSourceCategoryId);
        }
        if (opSourceCategoryPosition != -1) {
            params.put("opSourceCategoryPos", Integer.toString(opSourceCategoryPosition));
        }
        if (opMomentId != null) {
            params.put("opMomentId", opMomentId);
        }
        if (opMomentDiscussionId != null) {
            // The one discussion id goes under opMomentDiscussionId when opSource is 19, 20, 21,
            // 22 or 23, and under opDiscussionId for any other value, -1 included.
            if (opSource == 20 || opSource == 21 ||
                    opSource == 19 || opSource == 23 ||
                    opSource == 22) {
                params.put("opMomentDiscussionId", opMomentDiscussionId);
            } else {
                params.put("opDiscussionId", opMomentDiscussionId);
            }
        }
        if (opSourceMomentCard != -1) {
            params.put("opSourceTabType", Integer.toString(opSourceMomentCard));
        }
        // The uuid is omitted when AppUtils returns null for it.
        if (AppUtils.getUuid(MainApplication.getAppContext()) != null) {
            params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
        }
        com.android.volley.Response.Listener<JSONObject> listener = new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                try {
                    // The ownership test uses the parsed user's id rather than targetUserId, so
                    // counts are stored whenever the returned homepage is the logged-in user's
                    // own.
                    BaseUser user = UserJsonParser.parseUser(object);
                    AccountManager am = AccountManager.getInstance();
                    if (am.isLoggedIn() && user.getId().equals(am.getUserId())) {
                        AccountManager.getInstance().updateFollowAndFansNum(MainApplication.getAppContext(), user.getFollowNum(), user.getFansNum());
                    }
                    EventBus.getDefault().post(new PagingEvent(user.getFollowNum(), user.getFansNum(), user.getId()));
                    callback.onSuccess(user, context);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e, context);
                }
            }
        };
        VolleyHelper.getRequest(this.buildUrl(url, params), (JSONObject)null, listener, new ErrorListener(callback, context), context);
    }

    /**
     * Passes the unset marker for every source field, so only userId (when non-empty) and uuid
     * (when available) are added.
     */
    public void loadHomepageDefault(String userId, final String targetUserId, final ApiCallback<BaseUser> callback, final Object context) {
        loadHomepage(userId, targetUserId, -1, null, -1, -1, null, null, -1, null, callback, context);
    }

    /**
     * 关注某个用户
     *
     * @param userId
     * @param targetUserId
     * @param sessionId
     * @param callback
     */
    public void followUserWithSource(String userId, String targetUserId, String sessionId, int opSource, int opSourceCard,
                                     final ApiCallback<JSONObject> callback, final Object context) {
        // Passes no course id, so opSourceCourseId is never sent from this entry point.
        followUserWithSourceCourse(userId, targetUserId, sessionId, opSource, opSourceCard, null, callback, context);
    }

    public void followUserWithSourceCourse(String userId, String targetUserId, String sessionId, int opSource, int opSourceCard,
                                           String sourceSearchCourseId,
                                           final ApiCallback<JSONObject> callback, final Object context) {
        // Only the optional source fields are built here; postFollow adds sessionId, userId and
        // platform.
        Map<String, String> params = new HashMap<>();
        if (opSource != -1) {
            params.put("opSource", Integer.toString(opSource));
        }
        if (opSourceCard != -1) {
            params.put("opSourcePos", Integer.toString(opSourceCard));
        }
        if (sourceSearchCourseId != null) {
            params.put("opSourceCourseId", sourceSearchCourseId);
        }
        postFollow(userId, targetUserId, sessionId, params, callback, context);
    }

    /**
     * targetUserIds travels as one string in followedUsers, and opSource is sent even when -1,
     * unlike the single-follow variants that drop -1.
     */
    public void followUsersBatch(String userId, String targetUserIds, String sessionId, int opSource, final ApiCallback<List<String>> callback, final Object context) {
        final String url = String.format(getFollowUrl(), "batch");
        Map<String, String> params = new HashMap<>();
        params.put("sessionId", sessionId);
        params.put("userId", userId);
        params.put("followedUsers", targetUserIds);
        params.put("platform", "1");
        params.put("opSource", Integer.toString(opSource));
        com.android.volley.Response.Listener<String> listener = new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // With a null callback the response is ignored, and nothing is parsed.
                if (callback != null) {
                    try {
                        JSONObject response = new JSONObject(s);
                        // Success yields the ids the server lists under failed, e.g.
                        // {"failed":["a","b"]} gives [a, b]; an absent or empty array gives an
                        // empty list, so an empty result means no failures were reported.
                        JSONArray failedArray = response.optJSONArray("failed");
                        List<String> failedTargetUserIds = new ArrayList<>();
                        if (failedArray != null) {
                            if (failedArray.length() > 0) {
                                for (int i = 0; i < failedArray.length(); i++) {
                                    failedTargetUserIds.add(failedArray.getString(i));
                                }
                            }
                        }
                        callback.onSuccess(failedTargetUserIds, context);
                    } catch (Exception e) {
                        callback.onError(e, context);
                    }
                }
            }
        };
        // Unlike the GET calls, this PUT goes to the bare URL and the params are handed to
        // VolleyHelper separately.
        VolleyHelper.putRequest(url, params, listener, new ErrorListener(callback, context), context);
    }

    /**
     * Same flow as followUserWithSourceCourse, but adds a category id and position instead of a
     * course id.
     */
    public void followUserWithCategory(String userId, String targetUserId, String sessionId, int opSource, String opSourceCategoryId,
                                       int opSourceCategoryPosition, int opSourceCard, final ApiCallback<JSONObject> callback, final Object context) {
        Map<String, String> params = new HashMap<>();
        if (opSource != -1) {
            params.put("opSource", Integer.toString(opSource));
        }
        if (opSourceCard != -1) {
            params.put("opSourcePos", Integer.toString(opSourceCard));
        }
        if (opSourceCategoryId != null) {
            params.put("opSourceCategoryId", opSourceCategoryId);
        }
        if (opSourceCategoryPosition != -1) {
            params.put("opSourceCategoryPos", Integer.toString(opSourceCategoryPosition));
        }
        postFollow(userId, targetUserId, sessionId, params, callback, context);
    }

    /**
     * 取消关注
     *
     * @param userId
     * @param targetUserId
     * @param sessionId
     * @param callback
     */
    public void unfollowUser(String userId, String targetUserId, String sessionId, final ApiCallback<JSONObject> callback, final Object context) {
        // Unfollow is also a PUT, with the target in the path; it sends no platform field.
        String url = String.format(getUnfollowUrl(), targetUserId);
        Map<String, String> params = new HashMap<>();
        params.put("sessionId", sessionId);
        params.put("userId", userId);
        com.android.volley.Response.Listener<String> listener = new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // A null callback is allowed: the body is then dropped and nothing is reported.
                try {
                    if (callback != null) {
                        callback.onSuccess(new JSONObject(s), context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(e, context);
                    }
                }
            }
        };

        VolleyHelper.putRequest(url, params, listener, new ErrorListener(callback, context), context);
    }

    /**
     * Common path for every single-follow variant: the fixed fields are combined with the caller's
     * extra source fields, and the raw body is returned as a JSONObject.
     */
    public void postFollow(String userId, String targetUserId, String sessionId, Map<String, String> params, final ApiCallback<JSONObject> callback, final Object context) {
        String url = String.format(getFollowUrl(), targetUserId);
        Map<String, String> basicParams = new HashMap<>();
        basicParams.put("sessionId", sessionId);
        basicParams.put("userId", userId);
        basicParams.put("platform", "1");
        // The inherited mergeParams decides how the fixed and extra maps are combined.
        Map<String, String> mergedParams = mergeParams(basicParams, params);
        com.android.volley.Response.Listener<String> listener = new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    if (callback != null) {
                        callback.onSuccess(new JSONObject(s), context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(e, context);
                    }
                }
            }
        };
        VolleyHelper.putRequest(url, mergedParams, listener, new ErrorListener(callback, context), context);
    }

    public void sendFollowMessage(String userId, String sessionId, final ApiCallback<Boolean> callback, final Object context) {
        final String url = ApiUrls.userUrl() + "/followMsg";
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        com.android.volley.Response.Listener<String> listener = new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (callback != null) {
                    // Any successful HTTP response counts as success: the body is never read and
                    // true is always passed.
                    callback.onSuccess(true, context);
                }
            }
        };
        VolleyHelper.putRequest(url, params, listener, new ErrorListener(callback, context), context);
    }

    public void loadProfile(final String userId, final String sessionId, final ApiCallback<User> callback, final Object context) {
        final String url = ApiUrls.userUrl() + "/profile";
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        com.android.volley.Response.Listener<JSONObject> listener = new com.android.volley.Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    try {
                        User user = UserParser.parseUser(response);
                        // The session id is attached as the token only when the returned profile
                        // is the requester's own, so another user's profile never carries this
                        // session.
                        if (user.getId().equals(userId)) {
                            user.setToken(sessionId);
                        }
                        callback.onSuccess(user, context);
                    } catch (Exception e) {
                        callback.onError(e, context);
                    }
                }
            }
        };
        // userId and sessionId go into the GET URL through buildUrl, since the body is null.
        VolleyHelper.getRequest(this.buildUrl(url, params), (JSONObject)null, listener, new ErrorListener(callback, context), context);
    }
}

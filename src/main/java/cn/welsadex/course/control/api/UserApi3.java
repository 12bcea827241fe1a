/*
 * Calls the recommendation service's user endpoints for followed users, a user profile list,
 * posting to weibo, and finding friends by phone number or among weibo contacts. Four methods take
 * the current account's id and session token from AccountManager and build a GET query or a POST
 * form. The JSON reply is parsed with UserJsonParser or FriendsJsonParser and passed to the
 * ApiCallback with the caller's tag. publishPost, findFriendsByPhones and loadWeiboFriends return
 * without a request or a callback when nobody is signed in.
 */
package cn.welsadex.course.control.api;

import android.net.Uri;
import android.text.TextUtils;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.domain.dao.friends.FriendsJsonParser;
import cn.welsadex.course.domain.dao.user.UserJsonParser;
import cn.welsadex.course.domain.entity.addfriends.AddFriends;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.domain.entity.user.RecommendUser;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.AppUtils;

import com.android.volley.Response;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户相关接口
 * 
 */
public class UserApi3 extends BaseApi {

    private static UserApi3 instance = null;

    /**
     * Created once under the class lock on the first call; later calls reuse it.
     */
    public static UserApi3 getInstance() {
        if (instance == null) {
            synchronized (UserApi3.class) {
                if (instance == null) {
                    instance = new UserApi3();
                }
            }
        }
        return instance;
    }

    /**
     * Each of these helpers appends a fixed path to the recommendation base URL, for example the
     * base plus "/user/follow".
     */
    public static String getFollowUrl() {
        return ApiUrls.recommendationUrl() + "/user/follow";
    }
    
    public static String getPhoneUrl() {
        return ApiUrls.recommendationUrl() + "/user/phone";
    }
    
    public static String getWeiboUrl() {
        return ApiUrls.recommendationUrl() + "/user/weibo";
    }
    
    /**
     * 获取关注的用户列表
     * @param callback
     * @param tag
     */
    public void loadFollowUsers(final ApiCallback<List<RecommendUser>> callback, final Object tag) {
        Map<String, String> params = new HashMap<String, String>();
        User user = AccountManager.getInstance().getCurrentUser();
        // Having no signed-in user does not stop this method: the request is still sent, with no
        // userId or sessionId.
        if (user != null) {
            params.put("userId", user.getId());
            params.put("sessionId", user.getToken());
        }
        VolleyHelper.getRequest(buildUrl(getFollowUrl(), params), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The reply must contain a "users" array; otherwise getJSONArray throws, and
                    // that exception, like any parser failure, goes to onError.
                    callback.onSuccess(UserJsonParser.parseRecommendUsers(response.getJSONArray("users")), tag);
                } catch (Exception e) {
                    callback.onError(e, tag);
                }
            }
        }, new ErrorListener(callback, tag), tag);
    }
    
    /**
     * Takes the id and session as arguments instead of reading them from AccountManager, so any id
     * and session pair can be queried.
     */
    public void loadUserInfo(String userId, String sessionId, final ApiCallback<List<BaseUser>> callback, final Object tag) {
        String url = ApiUrls.recommendationUrl() + "/user";
        Map<String, String> params = new HashMap<String, String>();
        params.put("channel", AppUtils.getChannel(MainApplication.getAppContext()));
        params.put("platform", "1");
        params.put("sessionId", sessionId);
        params.put("userId", userId);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // A null reply is reported once and the method returns early, so the parse below
                // never sees null.
                if (response == null) {
                    callback.onError(new Exception("response is null"), tag);
                    return;
                }
                try {
                    // optJSONArray returns null rather than throwing if "users" is missing, and
                    // that value is handed to parseUsers as is.
                    callback.onSuccess(UserJsonParser.parseUsers(response.optJSONArray("users")), tag);
                } catch (JSONException e) {
                    callback.onError(e, tag);
                }
            }
        };
        VolleyHelper.getRequest(buildUrl(url, params), null, listener, new AccountErrorListener(callback, tag), tag);
    }
    
    /**
     * 同步微博
     * @param pToken
     * @param desc
     * @param imagePath
     * @param callback
     * @param tag
     */
    public void publishPost(final String pToken, final String desc, final String imagePath, final ApiCallback<String> callback, final Object tag) {
        Uri uri = Uri.parse(getWeiboUrl());
        Uri.Builder builder = uri.buildUpon();
        // The post goes to the weibo path with "publish" appended as another segment.
        builder.appendEncodedPath("publish");
        
        Map<String, String> params = new HashMap<String, String>();
        User user = AccountManager.getInstance().getCurrentUser();
        if (user != null) {
            params.put("userId", user.getId());
            params.put("sessionId", user.getToken());
        } else {
            return;
        }
        
        // pToken is sent only when it is non-empty; content is always put into the map, even when
        // it is null.
        if (!TextUtils.isEmpty(pToken)) {
            params.put("pToken", pToken);
        }
        params.put("content", desc);
        
        Map<String, File> files = null;
        // An image path switches the request to multipart, with the file under the "img" part;
        // without one it is a plain POST. The File is only wrapped here and is not checked for
        // existence.
        if (!TextUtils.isEmpty(imagePath)) {
            files = new HashMap<String, File>();
            files.put("img", new File(imagePath));
        }
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callback != null) {
                    callback.onSuccess(response, tag);
                }
            }
        };

        if (files == null) {
            VolleyHelper.postRequest(builder.toString(), params, listener, new AccountErrorListener(callback, tag), tag);
        } else {
            VolleyHelper.postMultipart(builder.toString(), files, params, listener, new AccountErrorListener(callback, tag), tag);
        }
    }
    
    /**
     * 根据手机号来查找好友
     * @param phones  - 电话号码
     * @param callback
     * @param tag
     */
    public void findFriendsByPhones(String phones, final ApiCallback<AddFriends> callback, final Object tag) {
        Map<String, String> params = new HashMap<String, String>();
        User user = AccountManager.getInstance().getCurrentUser();
        if (user != null) {
            params.put("userId", user.getId());
            params.put("sessionId", user.getToken());
        } else {
            return;
        }
        // phones is sent as given, in a single field.
        params.put("phones", phones);
        
        VolleyHelper.getRequest(buildUrl(getPhoneUrl(), params), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    callback.onSuccess(FriendsJsonParser.parseFriends(response), tag);
                } catch (Exception e) {
                    callback.onError(e, tag);
                }
            }
        }, new AccountErrorListener(callback, tag), tag);
        
    }
    
    /**
     * 加载微博好友列表
     * @param pToken
     * @param callback
     * @param tag
     */
    public void loadWeiboFriends(String pToken, final ApiCallback<AddFriends> callback, final Object tag) {
        Map<String, String> params = new HashMap<String, String>();
        User user = AccountManager.getInstance().getCurrentUser();
        if (user != null) {
            params.put("userId", user.getId());
            params.put("sessionId", user.getToken());
        } else {
            return;
        }
        
        if (!TextUtils.isEmpty(pToken)) {
            params.put("pToken", pToken);
        }
        // The weibo friend list is requested as one fixed window, start 0 and end 200, with no
        // paging values taken from the caller.
        params.put("start", String.valueOf(0));
        params.put("end", String.valueOf(200));
        
        VolleyHelper.getRequest(buildUrl(getWeiboUrl(), params), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // parseFriendsAndStrangers reads the whole reply, and any exception it throws
                    // reaches onError.
                    callback.onSuccess(FriendsJsonParser.parseFriendsAndStrangers(response), tag);
                } catch (Exception e) {
                    callback.onError(e, tag);
                }
            }
        }, new AccountErrorListener(callback, tag), tag);
        
    }

}

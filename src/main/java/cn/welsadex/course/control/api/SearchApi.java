/*
 * Wraps the server's search endpoints: a list of hot keywords and a keyword search over courses,
 * users or both. doSearch builds the shared GET query from the key, the paging window, the
 * optional source and mode, device fields and login fields. Each typed method calls doSearch with
 * a fixed searchType and its own JSON listener. That listener parses the reply into courses, users
 * or a SearchResult and passes it to the ApiCallback with the caller's tag. A JSONException goes
 * to onError; transport errors go to an ErrorListener or AccountErrorListener built from the same
 * callback and tag.
 */
package cn.welsadex.course.control.api;

import android.net.Uri;
import android.text.TextUtils;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.control.search.SearchResult;
import cn.welsadex.course.domain.dao.parse.CourseListParser;
import cn.welsadex.course.domain.dao.user.UserJsonParser;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.utils.AppUtils;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索相关接口
 * 
 */
public class SearchApi extends BaseApi {

    private static SearchApi instance = null;
    
    /**
     * Creates one shared instance lazily, checking again inside the class lock; later calls return
     * it.
     */
    public static SearchApi getInstance() {
        if (instance == null) {
            synchronized (SearchApi.class) {
                if (instance == null) {
                    instance = new SearchApi();
                }
            }
        }
        return instance;
    }
    
    public void loadHotKeywords(final ApiCallback<ArrayList<String>> callback, final Object tag) {
        String searchUrl = ApiUrls.searchUrl();
        Uri uri = Uri.parse(searchUrl);
        Uri.Builder builder = uri.buildUpon();
        // appendEncodedPath adds "hot" as a new path segment after the search URL, and no query
        // parameters are attached to this request.
        builder.appendEncodedPath("hot");

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    callback.onError(new Exception("response is null"), tag);
                }
                try {
                    // The reply must hold a "data" array; if the key is missing, getJSONArray
                    // throws JSONException and the callback gets onError instead of onSuccess. An
                    // empty array yields an empty list.
                    JSONArray jsonArray = response.getJSONArray("data");
                    ArrayList<String> keywords = new ArrayList<String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        keywords.add(jsonArray.getString(i));
                    }
                    callback.onSuccess(keywords, tag);
                } catch (JSONException e) {
                    callback.onError(e, tag);
                }
            }
            
        };
        VolleyHelper.getRequest(builder.toString(), null, listener, new ErrorListener(callback, tag), tag);
    }
    
    /**
     * 搜索接口，返回JSONObject
     * @param key
     * @param start
     * @param end
     * @param opSource
     * @param searchMode
     * @param searchType both.全部，course.课程，user.用户
     * @param listener
     * @param errorListener
     * @param tag
     */
    public void doSearch(String key, int start, int end, int opSource, String searchMode, String searchType,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Object tag) {
        String classRecUrl = ApiUrls.searchUrl();
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", key);
        params.put("channel", AppUtils.getChannel(MainApplication.getAppContext()));
        params.put("start", Integer.toString(start));
        // end is sent only when it is positive, so end = 0 leaves the field out entirely, while
        // start is always sent.
        if (end > 0) {
            params.put("end", Integer.toString(end));
        }
        // -1 means no source, and opSource is then left out of the query.
        if (opSource != -1) {
            params.put("opSource", Integer.toString(opSource));
        }
        if (searchType == "course") {
            params.put("version", "1");
        }
        
        // The device uuid and platform "1" go with every search, whether or not anyone is logged
        // in.
        params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
        params.put("platform", "1");
        
        if (!TextUtils.isEmpty(searchType)) {
            params.put("searchType", searchType);
        }
        if (!TextUtils.isEmpty(searchMode)) {
            params.put("searchMode", searchMode);
        }
        
        // The session token and user id are added only for a logged-in account; anonymous searches
        // send neither.
        if (AccountManager.getInstance().isLoggedIn()) {
            params.put("sessionId", AccountManager.getInstance().getToken());
            params.put("userId", AccountManager.getInstance().getUserId());
        }
        
        // buildUrl turns the assembled map into the GET URL, and the results reach the caller's
        // listener and error listener unchanged.
        String url = buildUrl(classRecUrl, params);
        VolleyHelper.getRequest(url, null, listener, errorListener, tag);
    }

    /**
     * 搜索用户列表
     * 
     * @param key
     * @param start
     * @param end
     * @param callback
     * @param tag
     */
    public void searchUsers(String key, String searchMode, int opSource, int start, int end, final ApiCallback<List<BaseUser>> callback, final Object tag) {
        // Searches with searchType "user" and reads the "users" array; a reply without that key
        // throws JSONException, which is reported through onError.
        doSearch(key, start, end, opSource, searchMode, "user", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    callback.onError(new Exception("response is null"), tag);
                }
                try {
                    JSONArray jArray = response.getJSONArray("users");
                    ArrayList<BaseUser> users = UserJsonParser.parseUsers(jArray);
                    callback.onSuccess(users, tag);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(e, tag);
                }
            }
        }, new ErrorListener(callback, tag), tag);
    }

    /**
     * 搜索课程列表
     * 
     * @param key
     * @param start
     * @param callback
     * @param tag
     */
    public void searchCourses(String key, String searchMode, int opSource, int start, final ApiCallback<List<Course>> callback, final Object tag) {
        // The window is always 20 wide: start 40 asks for end 60, so callers page by stepping
        // start in twenties. The whole reply goes to CourseListParser.
        doSearch(key, start, start + 20, opSource, searchMode, "course", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    callback.onError(new Exception("response is null"), tag);
                }
                try {
                    List<Course> courses = CourseListParser.parseCourses(response);
                    callback.onSuccess(courses, tag);
                    
                } catch (JSONException e) {
                    callback.onError(e, tag);
                }
            }
        }, new AccountErrorListener(callback, tag), tag);
    }

    /**
     * 搜索所有（课程、用户）
     * 
     * @param key
     * @param start
     * @param end
     * @param callback
     * @param tag
     */
    public void searchAll(String key, String searchMode, int opSource, int start, int end, final ApiCallback<SearchResult> callback, final Object tag) {

        doSearch(key, start, end, opSource, searchMode, "both", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    callback.onError(new Exception("response is null"), tag);
                }
                // Courses are parsed from the whole reply. Users come from its "users" array, read
                // with optJSONArray, which returns null instead of throwing when the key is
                // absent; that value goes to parseUsers as is.
                try {
                    // 课程列表
                    List<Course> courses = CourseListParser.parseCourses(response);
                    // 用户列表
                    ArrayList<BaseUser> users = UserJsonParser.parseUsers(response.optJSONArray("users"));
                    SearchResult result = new SearchResult(courses, users);
                    callback.onSuccess(result, tag);
                } catch (JSONException e) {
                    callback.onError(e, tag);
                }
            }
        }, new AccountErrorListener(callback, tag), tag);
    }

}

/*
 * Course and category queries against the server, reached through one lazily created shared
 * instance. Each method builds a base address from ApiUrls with android.net.Uri, fills a HashMap
 * of query parameters (session data when a user is logged in, a uuid when AppUtils has one), turns
 * them into the request URL with buildUrl and issues a GET through VolleyHelper. The success
 * listener parses the JSONObject with CategoryJsonParser or CourseListParser and delivers the
 * result, while parse failures and network errors both end in callback.onError. Every success path
 * calls callback without a null check, so callers must pass one.
 */
package cn.welsadex.course.control.api;

import android.net.Uri;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.domain.dao.category.CategoryJsonParser;
import cn.welsadex.course.domain.dao.parse.CourseListParser;
import cn.welsadex.course.domain.entity.category.Category;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.utils.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseApi extends BaseApi {

    private static CourseApi instance;

    /**
     * Double-checked locking: the synchronized second test keeps racing threads from creating a
     * second instance.
     */
    public static CourseApi getInstance() {
        if (instance == null) {
            synchronized (CourseApi.class) {
                if (instance == null) {
                    instance = new CourseApi();
                }
            }
        }
        return instance;
    }

    /**
     * Sends only the channel parameter and forwards the raw JSONObject without parsing; errors
     * skip BaseApi's listeners, so no local time toast is shown.
     */
    public void getCourseIndex(final ApiCallback<JSONObject> callback, final Object context) {
        Uri.Builder uriBuilder = Uri.parse(ApiUrls.categoryPublishUrl()) .buildUpon();

        Map<String, String> params = new HashMap<String, String>();
        params.put(BaseApi.channelKey, AppUtils.getChannel(MainApplication.getAppContext()));

        final String requestUrl = buildUrl(uriBuilder.toString(), params);
        VolleyHelper.getRequest(requestUrl, (JSONObject) null, new com.android.volley.Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                // The response reaches the caller exactly as received; any check of its shape is
                // left to the callback.
                callback.onSuccess(response, context);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                callback.onError(error, context);
            }
        }, context);
    }

    /**
     * Integer arguments equal to -1 and null string arguments are left out of the query, e.g.
     * opSource -1 with opSourcePos 3 sends opSourcePos=3 but no opSource. Any exception from
     * CategoryJsonParser, not only JSONException, is caught and sent to onError.
     */
    public void getCategoryDetail(String categoryId, int opSource, String opSourceCategoryId, int opSourceCategoryPos, int opSourcePos, String opSourceCourseId,
            final ApiCallback<Category> callback, final Object context) {
        Uri.Builder uriBuilder = Uri.parse(ApiUrls.categoryUrl()).buildUpon();
        // appendEncodedPath adds the segment as given, without percent-escaping it.
        uriBuilder.appendEncodedPath("detail");

        Map<String, String> params = new HashMap<String, String>();
        params.put("categoryId", categoryId);
        if (opSource != -1) {
            params.put("opSource", Integer.toString(opSource));
        }
        // platform is sent as the fixed string "1" on every detail request.
        params.put("platform", "1");
        params.put("welsadexVersion", AppUtils.getVersionName(MainApplication.getAppContext()));
        if (opSourcePos != -1) {
            params.put("opSourcePos", Integer.toString(opSourcePos));
        }
        if (opSourceCourseId != null) {
            params.put("opSourceCourseId", opSourceCourseId);
        }
        if (opSourceCategoryId != null) {
            params.put("opSourceCategoryId", opSourceCategoryId);
        }
        if (opSourceCategoryPos != -1) {
            params.put("opSourceCategoryPos", Integer.toString(opSourceCategoryPos));
        }
        // Both session values come from the same User object, so userId and sessionId always
        // belong to one user.
        User user = AccountManager.getInstance().getCurrentUser();
        if (user != null) {
            params.put("userId", user.getId());
            params.put("sessionId", user.getToken());
        }
        // uuid is left out when AppUtils returns null. getUuid is called a second time to read
        // the value.
        if (AppUtils.getUuid(MainApplication.getAppContext()) != null) {
            params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
        }
        // Same key and value as the earlier put, so the HashMap keeps a single welsadexVersion
        // entry.
        params.put("welsadexVersion", AppUtils.getVersionName(MainApplication.getAppContext()));

        // Query parameter order comes from HashMap iteration and is not fixed.
        final String requestUrl = buildUrl(uriBuilder.toString(), params);
        VolleyHelper.getRequest(requestUrl, (JSONObject) null, new com.android.volley.Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                try {
                    // parseNestedCategory turns the whole response into one Category, unlike the
                    // list parsers used by the other methods.
                    Category category = CategoryJsonParser.parseNestedCategory(response);
                    callback.onSuccess(category, context);
                } catch (Exception e) {
                    callback.onError(e, context);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // Network errors are passed through without the local time toast or the session
                // handling of BaseApi's listeners.
                callback.onError(error, context);
            }
        }, context);
    }

    /**
     * Unlike the other queries here, failures go through BaseApi.ErrorListener, which shows the
     * local time toast on an SSL handshake failure.
     */
    public void getRecommendCategories(final ApiCallback<List<Category>> callback, final Object context) {
        Uri.Builder uriBuilder = Uri.parse(ApiUrls.categoryUrl()).buildUpon();
        // appendPath percent-escapes the segment, unlike appendEncodedPath in getCategoryDetail.
        uriBuilder.appendPath("for-like");

        Map<String, String> params = new HashMap<String, String>();
        if (AppUtils.getUuid(MainApplication.getAppContext()) != null) {
            params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
        }
        // channel is sent here but not by the course list or search queries.
        params.put(BaseApi.channelKey, AppUtils.getChannel(MainApplication.getAppContext()));

        final String requestUrl = buildUrl(uriBuilder.toString(), params);
        VolleyHelper.getRequest(requestUrl, (JSONObject) null, new com.android.volley.Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {

                List<Category> list;
                // Only JSONException is caught here; any other exception thrown by the parser is
                // not turned into onError.
                try {
                    list = CategoryJsonParser.parseCategories(response);
                    callback.onSuccess(list, context);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(e, context);
                }
            }
        }, new ErrorListener(callback, context), context);
    }

    /**
     * Requests the range from start to end as strings, e.g. start 0 and end 19 send start=0 and
     * end=19; any exception from CourseListParser ends in onError.
     */
    public void getHotCourses(String categoryId, int start, int end, final ApiCallback<List<Course>> callback, final Object context) {
        Uri.Builder uriBuilder = Uri.parse(ApiUrls.categoryUrl()).buildUpon();
        uriBuilder.appendPath("hot-courses");
        Map<String, String> params = new HashMap<String, String>();
        params.put("categoryId", categoryId);
        params.put("start", String.valueOf(start));
        params.put("end", String.valueOf(end));
        params.put("version", "1");
        User user = AccountManager.getInstance().getCurrentUser();
        if (user != null) {
            params.put("userId", user.getId());
            params.put("sessionId", user.getToken());
        }
        if (AppUtils.getUuid(MainApplication.getAppContext()) != null) {
            params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
        }

        final String requestUrl = buildUrl(uriBuilder.toString(), params);
        VolleyHelper.getRequest(requestUrl, (JSONObject) null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    List<Course> list = CourseListParser.parseCourses(response);
                    callback.onSuccess(list, context);
                } catch (Exception e) {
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

    /**
     * Same parameters, parsing and error path as getHotCourses; only the path segment differs.
     */
    public void getNewCourses(String categoryId, int start, int end, final ApiCallback<List<Course>> callback, final Object context) {
        Uri.Builder uriBuilder = Uri.parse(ApiUrls.categoryUrl()).buildUpon();
        uriBuilder.appendPath("new-courses");
        Map<String, String> params = new HashMap<String, String>();
        params.put("categoryId", categoryId);
        params.put("start", String.valueOf(start));
        params.put("end", String.valueOf(end));
        params.put("version", "1");
        User user = AccountManager.getInstance().getCurrentUser();
        if (user != null) {
            params.put("userId", user.getId());
            params.put("sessionId", user.getToken());
        }
        if (AppUtils.getUuid(MainApplication.getAppContext()) != null) {
            params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
        }

        final String requestUrl = buildUrl(uriBuilder.toString(), params);
        VolleyHelper.getRequest(requestUrl, (JSONObject) null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    List<Course> list = CourseListParser.parseCourses(response);
                    callback.onSuccess(list, context);
                } catch (Exception e) {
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

    /**
     * Uses categorySearchUrl with no extra path, and the results are parsed as categories rather
     * than courses. No channel or version parameter is sent.
     */
    public void searchCourses(final String keyword, int start, int end, final ApiCallback<List<Category>> callback, final Object context) {
        Uri.Builder uriBuilder = Uri.parse(ApiUrls.categorySearchUrl()).buildUpon();

        Map<String, String> params = new HashMap<String, String>();
        // start and end are converted by string concatenation, giving the same text as
        // String.valueOf.
        params.put("start", "" + start);
        params.put("end", "" + end);
        // A null keyword is stored as a null value and passed to buildUrl unchanged.
        params.put("keyword", keyword);
        User user = AccountManager.getInstance().getCurrentUser();
        if (user != null) {
            params.put("userId", user.getId());
            params.put("sessionId", user.getToken());
        }
        if (AppUtils.getUuid(MainApplication.getAppContext()) != null) {
            params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
        }

        final String requestUrl = buildUrl(uriBuilder.toString(), params);
        VolleyHelper.getRequest(requestUrl, (JSONObject) null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Any exception from CategoryJsonParser is caught, so a malformed search
                    // result reaches onError instead of escaping the listener.
                    List<Category> list = CategoryJsonParser.parseCategories(response);
                    callback.onSuccess(list, context);
                } catch (Exception e) {
                    callback.onError(e, context);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // Failures go straight to the callback, with no session or SSL handling.
                callback.onError(error, context);
            }
        }, context);
    }

}

/*
 * Builds and sends the course-related HTTP calls: follow updates, hot categories, recommendations,
 * history, course details, favourites, purchases, and published or reposted courses. Each public
 * method fills a parameter map, often adding user id, session token, uuid, channel and app version
 * from AccountManager and AppUtils. It then hands the URL from buildUrl, or a form map, to
 * VolleyHelper as a GET, POST or DELETE. An anonymous listener parses the reply with the parser
 * classes or Gson and reports to the ApiCallback along with a context object. Callers share one
 * instance from getInstance, and the class keeps no other state.
 */
package cn.welsadex.course.control.api;

import cn.welsadex.course.control.api.config.ApiUrls;
import android.net.Uri;
import android.text.TextUtils;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.domain.dao.parse.CourseDetailParser;
import cn.welsadex.course.domain.dao.parse.CourseItemParser;
import cn.welsadex.course.domain.dao.parse.CourseResponseParser;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.course.CourseDetail;
import cn.welsadex.course.domain.entity.course.CourseItem;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.AppUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseApi2 extends BaseApi {

    /**
     * Publish endpoint under the course base URL. getUserCourses lists from it, and getPublished
     * appends "/" plus a course id to it.
     */
    public static String getPublishUrl()
    {
        return ApiUrls.courseBaseUrl()+"/publish";
    }
    /**
     * Lazily created shared instance handed out by getInstance.
     */
    private static CourseApi2 instance;
    public static CourseApi2 getInstance()
    {
        if(instance==null)
        {
            synchronized (CourseApi2.class)
            {
                // Checked again while holding the class lock, so two threads that both saw null
                // before locking do not each build an instance.
                if(instance==null)
                {
                    instance=new CourseApi2();
                }
            }

        }
        return instance;
    }


    /**
     * Shared GET helper for endpoints that answer with a full course list. The result of buildUrl
     * on url and params is the request URL, and CourseResponseParser reads the whole response
     * object into Course entities. getFavorites and getPurchasedCourses use it.
     */
    private void requestCourses(String url,Map<String,String> params,final ApiCallback<List<Course>> callback,Object context){
        String request=buildUrl(url,params);
        VolleyHelper.getRequest(request, (JSONObject) null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                // The try also wraps onSuccess itself, so an exception thrown by the caller's
                // success handler is reported a second time through onError.
                try {
                    callback.onSuccess(CourseResponseParser.parseCourses(json),context);
                } catch (Exception ex) {
                    callback.onError(ex,context);
                }
            }
        }, new ErrorListener(callback,context),context);
    }
    /**
     * POSTs params as a form and reduces the JSON reply to a boolean that is true only when its
     * stat field equals 1. A missing stat counts as 0 and gives false, while a body that is not
     * JSON goes to onError.
     */
    private void requestStatus(String url,Map<String,String> params, final ApiCallback<Boolean> callback,Object context){
        VolleyHelper.postRequest(url, params, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                    callback.onSuccess(json.optInt("stat", 0) == 1,context);
                } catch (Exception ex) {
                    callback.onError(ex,context);
                }
            }
        }, new ErrorListener(callback,context),context);
    }
    /**
     * 获取关注的课程
     */
    public void getFollowUpdates(int start,int took,final ApiCallback<List<CourseItem>> callback,final Object context){
        // The path is built under the user URL, giving .../follow/updates. User id and token are
        // read from AccountManager at call time, so the account must be logged in for them to
        // carry values.
        Uri.Builder builder = Uri.parse(ApiUrls.userUrl()).buildUpon();
        builder.appendEncodedPath("follow");
        builder.appendEncodedPath("updates");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", AccountManager.getInstance().getUserId());
        params.put("sessionId", AccountManager.getInstance().getToken());
        params.put("start", Integer.toString(start));
        // end carries the page size, not a closing index: start=20 and took=10 send
        // start=20&end=10.
        params.put("end", Integer.toString(took));
        params.put("platform", "1");
        params.put("channel", AppUtils.getChannel(MainApplication.getAppContext()));
        params.put("version", "1");
        params.put("welsadexVersion", AppUtils.getVersionName(MainApplication.getAppContext()));
        params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
        // HTTP failures go through AccountErrorListener rather than ErrorListener, like the other
        // session-bound calls in this class.
        VolleyHelper.getRequest(buildUrl(builder.toString(), params), (JSONObject) null, new com.android.volley.Response.Listener<JSONObject>() {
            public void onResponse(final JSONObject json) {
                try {
                    List<CourseItem> courses = CourseItemParser.parseCourseItems(json.getJSONArray("courses"));
                    final int followNo = json.optInt("followNo", 0);
                    // On success the callback's context argument is an Object array holding the
                    // caller's context and followNo, which is 0 when absent. onError gets the bare
                    // context, so handlers must unpack the two cases differently.
                    callback.onSuccess(courses, new Object[]{context,followNo});
                } catch (Exception ex) {
                    callback.onError(ex, context);
                }
            }
        }, new AccountErrorListener(callback,context), context);
    }

    //获取热门分类信息
    public void getHotCategories(final ApiCallback<JSONObject> callback,final Object context)
    {
        // Works for anonymous users, because userId is added only when logged in. The reply object
        // is passed on unparsed.
        Uri.Builder builder = Uri.parse(ApiUrls.courseBaseUrl()).buildUpon();
        builder.appendEncodedPath("recommendation");
        builder.appendEncodedPath("hotCategories");
        Map<String, String> params = new HashMap<String, String>();
        if (AccountManager.getInstance().isLoggedIn()) {
            params.put("userId", AccountManager.getInstance().getUserId());
        }
        params.put("version", "1");
        VolleyHelper.getRequest(buildUrl(builder.toString(), params), (JSONObject) null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // There is no try block here, so an exception thrown by the callback is not turned
                // into an onError call.
                callback.onSuccess(jsonObject,context);
            }
        },new ErrorListener(callback,context),context);
    }

    //获取热门分类课程信息
    public void getHotCategoryCourses(final String categoryId,final int start,final int count,final ApiCallback<List<CourseItem>> callback,final Object context)
    {
        Uri.Builder builder = Uri.parse(ApiUrls.courseBaseUrl()).buildUpon();
        builder.appendEncodedPath("recommendation");
        builder.appendEncodedPath("hotCategory");
        // categoryId must already be a URL-encoded single segment, since appendEncodedPath inserts
        // it without escaping.
        builder.appendEncodedPath(categoryId);
        builder.appendEncodedPath("courses");
        Map<String ,String> params=new HashMap<String,String>();
        if(AccountManager.getInstance().isLoggedIn())
        {
            params.put("userId",AccountManager.getInstance().getUserId());
        }
        params.put("start", Integer.toString(start));
        params.put("end",Integer.toString(count));
        params.put("welsadexVersion", AppUtils.getVersionName(MainApplication.getAppContext()));
        params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
        params.put("version","1");
        VolleyHelper.getRequest(buildUrl(builder.toString(),params), (JSONObject) null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try{
                    // getJSONArray throws when courses is missing, which sends the call to onError
                    // rather than delivering an empty list.
                    JSONArray array=jsonObject.getJSONArray("courses");
                    List<CourseItem> courses= CourseItemParser.parseCourseItems(array);
                    callback.onSuccess(courses,context);
                }catch (Exception e)
                {
                    callback.onError(e,context);
                }
            }

        }, new ErrorListener(callback,context),context);
    }

    /**
     * 获取推荐课程
     * @param userId 用户id
     * @param gotCount 取多少个
     */
    public void getRecommendedCourses(final String userId,
                                      final int gotCount,final ApiCallback<List<CourseItem>> callback,final Object context)
    {
        // Asks for gotCount items through the length parameter. A null or empty userId is left
        // out, so the request goes without a user, and it sends parameter version 2.
        Uri.Builder builder = Uri.parse(ApiUrls.courseBaseUrl()).buildUpon();
        builder.appendEncodedPath("recommendation");
        builder.appendEncodedPath("course");
        Map<String,String> params=new HashMap<String,String>();
        if(!TextUtils.isEmpty(userId))
        {
            params.put("userId",userId);
        }
        params.put("length",Integer.toString(gotCount));
        params.put("welsadexVersion",AppUtils.getVersionName(MainApplication.getAppContext()));
        params.put("platform","1");
        params.put("channel",AppUtils.getChannel(MainApplication.getAppContext()));
        params.put("uuid",  AppUtils.getUuid(MainApplication.getAppContext()));
        params.put("version","2");
        VolleyHelper.getRequest(buildUrl(builder.toString(),params),(JSONObject) null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            List<CourseItem> courses= CourseItemParser.parseCourseItems(jsonObject.getJSONArray("courses"));
                            callback.onSuccess(courses,context);
                        } catch (Exception ex) {
                            callback.onError(ex,  context);
                        }
                    }
                },new ErrorListener(callback,context),context);
    }

    //获取历史课程信息
    public void getCourseHistory(final String userId,final int gotCount,final String lastCourseId,
                                 final ApiCallback<List<CourseItem>> callback,final Object context)
    {
        // Same parameters as getRecommendedCourses on the path .../recommendation/course/history.
        // An optional lastCourseId is added only when non-empty.
        Uri.Builder builder = Uri.parse(ApiUrls.courseBaseUrl()).buildUpon();
        builder.appendEncodedPath("recommendation");
        builder.appendEncodedPath("course");
        builder.appendEncodedPath("history");
        Map<String,String> params=new HashMap<String,String>();
        if(!TextUtils.isEmpty(userId))
        {
            params.put("userId",userId);
        }
        params.put("length",Integer.toString(gotCount));
        if(!TextUtils.isEmpty(lastCourseId))
        {
            params.put("lastCourseId",lastCourseId);
        }
        params.put("welsadexVersion",AppUtils.getVersionName(MainApplication.getAppContext()));
        params.put("platform","1");
        params.put("channel",AppUtils.getChannel(MainApplication.getAppContext() ));
        params.put("uuid",AppUtils.getUuid(MainApplication.getAppContext()));
        params.put("version","2");
        VolleyHelper.getRequest(buildUrl(builder.toString(),params),(JSONObject) null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            List<CourseItem> courses= CourseItemParser.parseCourseItems(jsonObject.getJSONArray("courses"));
                            callback.onSuccess(courses,context);
                        } catch (Exception ex) {
                            callback.onError(ex,  context);
                        }
                    }
                },new ErrorListener(callback,context),context);
    }

    /**
     * Fetches one course's detail by GET on the course URL, with courseId in the query. An
     * opSource of -1 means no source is sent. The three extra maps are applied in order after the
     * base keys, so a later map overwrites an earlier one, and any of them can replace a base key:
     * extraParams2 holding version=5 changes the sent version from 4 to 5. Null maps are skipped.
     */
    public void getCourseDetailWithParams(String courseId, int opSource, Map<String, String> extraParams, Map<String, String> extraParams2, Map<String, String> extraParams3, final ApiCallback<CourseDetail> callback, final Object context) {
        Uri.Builder builder = Uri.parse(ApiUrls.courseUrl()).buildUpon();
        Map<String, String> params = new HashMap();
        params.put("courseId", courseId);

        if (AccountManager.getInstance().isLoggedIn()) {
            params.put("userId", AccountManager.getInstance().getUserId());
        }

        params.put("version", "4");
        params.put("platform", "1");
        params.put("welsadexVersion", AppUtils.getVersionName(MainApplication.getAppContext()));

        // uuid is left out when AppUtils returns null. It is read twice, once for the check and
        // once for the value.
        if (AppUtils.getUuid(MainApplication.getAppContext()) != null) {
            params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
        }

        if (opSource != -1) {
            params.put("opSource", Integer.toString(opSource));
        }

        if (extraParams != null) {
            params.putAll(extraParams);
        }

        if (extraParams2 != null) {
            params.putAll(extraParams2);
        }

        if (extraParams3 != null) {
            params.putAll(extraParams3);
        }

        VolleyHelper.getRequest(buildUrl(builder.toString(), params), (JSONObject) null, new com.android.volley.Response.Listener<JSONObject>() {
            public void onResponse(JSONObject json) {
                try {
                    // CourseDetailParser reads the whole response object. A parse failure, or an
                    // exception from onSuccess, goes to onError.
                    CourseDetail detail = CourseDetailParser.parseCourseDetail(json);
                    callback.onSuccess(detail, context);
                } catch (Exception ex) {
                    callback.onError(ex, context);
                }
            }
        }, new ErrorListener(callback, context), context);
    }

    /**
     * Lists favourites through requestCourses under .../favorite, so results are Course entities
     * rather than CourseItem. As in the other list calls, end holds count.
     */
    public void getFavorites(String sessionId, String userId, int start, int count, ApiCallback<List<Course>> callback, Object context) {
        Uri.Builder builder = Uri.parse(ApiUrls.courseBaseUrl()).buildUpon();
        builder.appendEncodedPath("favorite");

        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("start", String.valueOf(start));
        params.put("end", String.valueOf(count));
        params.put("sessionId", sessionId);
        params.put("version", "1");

        requestCourses(builder.toString(), params, callback, context);
    }

    /**
     * Collects optional tracking fields, where -1 or null means leave it out, and passes them to
     * submitPurchase as extraParams. With opSource=3, opSourcePos=-1 and a null provider id, only
     * opSource=3 is added.
     */
    public void purchaseWithSource(String userId, String sessionId, String courseId, int opSource, int opSourcePos, String opSourceProviderId, ApiCallback<String> callback, Object context) {
        Map<String, String> params = new HashMap();
        if (opSource != -1) {
            params.put("opSource", Integer.toString(opSource));
        }

        if (opSourcePos != -1) {
            params.put("opSourcePos", Integer.toString(opSourcePos));
        }

        if (opSourceProviderId != null) {
            params.put("opSourceProviderId", opSourceProviderId);
        }

        submitPurchase(userId, sessionId, courseId, params, callback, context);
    }

    /**
     * Like purchaseWithSource, but it records the category id and category position along with the
     * source and position. Each field that is -1 or null is omitted.
     */
    public void purchaseWithCategory(String userId, String sessionId, String courseId, int opSource, String opSourceCategoryId, int opSourceCategoryPos, int opSourcePos, ApiCallback<String> callback, Object context) {
        Map<String, String> params = new HashMap();
        if (opSource != -1) {
            params.put("opSource", Integer.toString(opSource));
        }

        if (opSourceCategoryId != null) {
            params.put("opSourceCategoryId", opSourceCategoryId);
        }

        if (opSourceCategoryPos != -1) {
            params.put("opSourceCategoryPos", Integer.toString(opSourceCategoryPos));
        }

        if (opSourcePos != -1) {
            params.put("opSourcePos", Integer.toString(opSourcePos));
        }

        submitPurchase(userId, sessionId, courseId, params, callback, context);
    }


    /**
     * POSTs to .../purchase/delete under the user URL. The single courseId goes in the courseIds
     * field, and the outcome comes from the stat check in requestStatus.
     */
    public void deletePurchase(String sessionId, String userId, String courseId, final ApiCallback<Boolean> callback, final Object context) {
        Uri.Builder builder = Uri.parse(ApiUrls.userUrl()).buildUpon();
        builder.appendEncodedPath("purchase");
        builder.appendEncodedPath("delete");

        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("courseIds", courseId);
        params.put("sessionId", sessionId);

        requestStatus(builder.toString(), params, callback, courseId);
    }

    /**
     * POSTs the purchase form to the repost URL. The base userId, sessionId, courseId and platform
     * fields are combined with extraParams through mergeParams.
     */
    public void submitPurchase(String userId, String sessionId, String courseId, Map<String, String> extraParams, final ApiCallback<String> callback, final Object context) {
        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        params.put("courseId", courseId);
        params.put("platform", "1");

        Map<String, String> newparams = mergeParams(params, extraParams);

        com.android.volley.Response.Listener<String> listener = new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String orderId) {
                // The raw response body is handed to the callback as the order id, with no
                // parsing.
                callback.onSuccess(orderId, context);
            }
        };

        VolleyHelper.postRequest(ApiUrls.repostUrl(), newparams, listener, new AccountErrorListener(callback, context), context);
    }

    /**
     * Lists courses from the publish URL with paging, where end holds count. The courses array is
     * parsed into CourseItem objects, and HTTP failures go to AccountErrorListener.
     */
    public void getUserCourses(String userId, String sessionId, int start, int count, final ApiCallback<List<CourseItem>> callback, final Object context) {
        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        params.put("start", Integer.toString(start));
        params.put("end", Integer.toString(count));
        params.put("version", "1");

        VolleyHelper.getRequest(buildUrl(getPublishUrl(), params), (JSONObject) null, new com.android.volley.Response.Listener<JSONObject>() {
            public void onResponse(JSONObject json) {
                try {
                    List<CourseItem> courses = CourseItemParser.parseCourseItems(json.getJSONArray("courses"));
                    callback.onSuccess(courses, context);
                } catch (Exception ex) {
                    callback.onError(ex, context);
                }
            }
        }, new AccountErrorListener(callback, context), context);
    }

    /**
     * Same shape as getFavorites, but under the user URL's purchase path, giving Course entities
     * from requestCourses.
     */
    public void getPurchasedCourses(String sessionId, String userId, int start, int count, ApiCallback<List<Course>> callback, Object context) {
        Uri.Builder builder = Uri.parse(ApiUrls.userUrl()).buildUpon();
        builder.appendEncodedPath("purchase");

        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("start", String.valueOf(start));
        params.put("end", String.valueOf(count));
        params.put("sessionId", sessionId);
        params.put("version", "1");

        requestCourses(builder.toString(), params, callback, context);
    }

    /**
     * Shortcut that sends only the base detail parameters, with no opSource and no extra maps.
     */
    public void getCourseDetail(String courseId, ApiCallback<CourseDetail> callback, Object context) {
        getCourseDetailWithParams(courseId, -1, (Map) null, (Map) null, (Map) null, callback, context);
    }

    /**
     * The course introduction's course: the same course URL, answered as {"course": {...}} with the
     * keys of Course's fields (price, enrollment, service, introduction video).
     */
    public void getCourseDetail(String courseId, String uuid, final ApiCallback<Course> callback, final Object context) {
        // Here uuid comes from the caller rather than AppUtils and is skipped when null. No
        // version parameter is sent.
        Map<String, String> params = new HashMap();
        params.put("courseId", courseId);
        if (uuid != null) {
            params.put("uuid", uuid);
        }
        if (AccountManager.getInstance().isLoggedIn()) {
            params.put("userId", AccountManager.getInstance().getUserId());
        }
        params.put("platform", "1");

        VolleyHelper.getRequest(buildUrl(ApiUrls.courseUrl(), params), (JSONObject) null, new com.android.volley.Response.Listener<JSONObject>() {
            public void onResponse(JSONObject json) {
                try {
                    // Gson maps the fields of the course object onto Course by name. A missing
                    // course key throws JSONException and ends in onError.
                    Course course = new Gson().fromJson(json.getJSONObject("course").toString(), Course.class);
                    callback.onSuccess(course, context);
                } catch (Exception ex) {
                    callback.onError(ex, context);
                }
            }
        }, new ErrorListener(callback, context), context);
    }

    /**
     * Lists courses from .../repost under the course base URL using the session token. Paging
     * works as in the other list calls, with end holding count.
     */
    public void getReposts(String userId, String sessionId, int start, int count, final ApiCallback<List<CourseItem>> callback, final Object context) {
        Uri.Builder builder = Uri.parse(ApiUrls.courseBaseUrl()).buildUpon();
        builder.appendEncodedPath("repost");

        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        params.put("start", Integer.toString(start));
        params.put("end", Integer.toString(count));
        params.put("version", "1");

        VolleyHelper.getRequest(buildUrl(builder.toString(), params), (JSONObject) null, new com.android.volley.Response.Listener<JSONObject>() {
            public void onResponse(JSONObject json) {
                try {
                    List<CourseItem> courses = CourseItemParser.parseCourseItems(json.getJSONArray("courses"));
                    callback.onSuccess(courses, context);
                } catch (Exception ex) {
                    callback.onError(ex, context);
                }
            }
        }, new AccountErrorListener(callback, context), context);
    }

    /**
     * Sends a DELETE request, not a GET, to the publish URL followed by /courseId. User id and
     * token are added only when a current user exists, and the raw response body goes to the
     * callback.
     */
    public void getPublished(final String courseId, final ApiCallback<String> callback, final Object context)
    {
        Map<String,String> params=new HashMap<String,String>();
        User user=AccountManager.getInstance().getCurrentUser();
        if(user!=null)
        {
            params.put("userId",user.getId());
            params.put("sessionId",user.getToken());
        }
        // courseId is concatenated into the path without escaping.
        String url=buildUrl(getPublishUrl()+"/"+courseId,params);
        VolleyHelper.deleteRequest(url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                callback.onSuccess(s,context);
            }
        }, new AccountErrorListener(callback,context),context);

    }
    /**
     * Sends a DELETE request to the repost URL followed by /resourceId, adding the current user's
     * id and token when a user exists. The raw body is passed to the callback.
     */
    public void getCourseResource(final String resourceId,final ApiCallback<String> callback,final Object context)
    {
        String resourceUrl=ApiUrls.repostUrl();
        Map<String,String> params=new HashMap<String,String>();
        User user=AccountManager.getInstance().getCurrentUser();
        if(user!=null)
        {
            params.put("userId",user.getId());
            params.put("sessionId",user.getToken());
        }
        String url=buildUrl(resourceUrl+"/"+resourceId,params);
        VolleyHelper.deleteRequest(url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                callback.onSuccess(s,context);
            }
        }, new AccountErrorListener(callback,context),context);
    }
}

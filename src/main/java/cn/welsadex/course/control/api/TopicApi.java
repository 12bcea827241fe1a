/*
 * Fetches topic lists, topic search results, one topic's detail, and a topic's hot or new course
 * lists from the course server. Each method builds a parameter map and adds userId and sessionId
 * when AccountManager reports a current user. It then issues a GET through VolleyHelper with the
 * tag and parses the JSON in the success listener. Parse results go to callback.onSuccess, while
 * both parser exceptions and Volley errors go to callback.onError with the original tag. Uri here
 * is the project's own cn.welsadex.course.utils.Uri, whose builder type is UriBuilder.
 */
package cn.welsadex.course.control.api;

import android.text.TextUtils;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.domain.dao.parse.CourseListParser;
import cn.welsadex.course.domain.dao.topic.TopicParser;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.topic.Topic;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TopicApi extends BaseApi {

    private static TopicApi instance;

    /**
     * Lazily creates the one shared instance under the class lock; once it is set, later calls
     * skip the lock.
     */
    public static TopicApi getInstance() {
        if (instance == null) {
            synchronized (TopicApi.class) {
                if (instance == null) {
                    instance = new TopicApi();
                }
            }
        }
        return instance;
    }

    /**
     * Loads a page of topics between start and end from topicsUrl(). The ints go out as decimal
     * strings, so start 0 and end 20 become "0" and "20"; no range check is made here.
     */
    public void loadTopics(int start, int end, final ApiCallback<List<Topic>> callback, final Object tag) {
        Uri url = Uri.parse(ApiUrls.topicsUrl());
        final Uri.UriBuilder uriBuilder = url.buildUpon();
        Map<String, String> params = new HashMap<>();
        params.put("start", start + "");
        params.put("end", end + "");
        // Requests without a signed-in user are still sent; the map simply lacks userId and
        // sessionId.
        User user = AccountManager.getInstance().getCurrentUser();
        if (user != null) {
            params.put("userId", user.getId());
            params.put("sessionId", user.getToken());
        }
        VolleyHelper.getRequest(buildUrl(uriBuilder.toString(), params), null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    List<Topic> topics = TopicParser.parseTopicListFromObject(response);
                    callback.onSuccess(topics, tag);
                } catch (Exception e) {
                    callback.onError(e, tag);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                callback.onError(error, tag);
            }
        }, tag);
    }

    /**
     * Pages topics under the course endpoint, optionally within a sequence. Unlike the other
     * loaders, success hands the callback a Map instead of the tag, so callers must read the tag
     * from its "tag" key.
     */
    public void loadTopicsBySequence(int start, int end, String sequenceId, final ApiCallback<List<Topic>> callback, final Object tag) {
        Uri url = Uri.parse(ApiUrls.courseUrl());
        final Uri.UriBuilder uriBuilder = url.buildUpon();
        uriBuilder.appendPath("topics");
        Map<String, String> params = new HashMap<>();
        params.put("start", String.valueOf(start));
        params.put("end", String.valueOf(end));

        // A null or empty sequenceId is dropped from the map rather than sent as an empty value.
        if (!TextUtils.isEmpty(sequenceId)) {
            params.put("sequenceId", sequenceId);
        }
        // The all and platform parameters are fixed at 1 on every call.
        params.put("all", String.valueOf(1));
        params.put("platform", "1");

        User user = AccountManager.getInstance().getCurrentUser();
        if (user != null) {
            params.put("userId", user.getId());
            params.put("sessionId", user.getToken());
        }

        VolleyHelper.getRequest(buildUrl(uriBuilder.toString(), params), null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // extra carries paging state from the response. optString yields "" when
                    // sequenceId is absent and optInt yields 0 when end is absent, so a missing
                    // field never throws here.
                    Map<String, Object> extra = new HashMap<>();
                    extra.put("tag", tag);
                    extra.put("sequenceId", (response.optString("sequenceId")));
                    extra.put("end", (response.optInt("end")));
                    List<Topic> topics = TopicParser.parseTopicListFromObject(response);
                    callback.onSuccess(topics, extra);
                } catch (Exception e) {
                    // Errors still receive the bare tag, not the extra map, so onError handlers
                    // see the same tag type as in the other methods.
                    callback.onError(e, tag);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                callback.onError(error, tag);
            }
        }, tag);
    }

    /**
     * Search uses topicSearchUrl() with the keyword put as given. A null keyword is stored in the
     * map as null, and what happens to it next depends on buildUrl.
     */
    public void searchTopics(String keyword, int start, int end, final ApiCallback<List<Topic>> callback, final Object tag) {
        Uri url = Uri.parse(ApiUrls.topicSearchUrl());
        final Uri.UriBuilder uriBuilder = url.buildUpon();
        Map<String, String> params = new HashMap<>();
        params.put("start", start + "");
        params.put("end", end + "");
        params.put("keyword", keyword);
        User user = AccountManager.getInstance().getCurrentUser();
        if (user != null) {
            params.put("userId", user.getId());
            params.put("sessionId", user.getToken());
        }
        VolleyHelper.getRequest(buildUrl(uriBuilder.toString(), params), null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    List<Topic> topics = TopicParser.parseTopicListFromObject(response);
                    callback.onSuccess(topics, tag);
                } catch (Exception e) {
                    callback.onError(e, tag);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                callback.onError(error, tag);
            }
        }, tag);
    }

    /**
     * Loads one topic. The int op-source arguments use -1 and the string ones use null to mean
     * "not supplied", and only supplied values become parameters. For example, opSource 3 with
     * opSourcePos -1 sends opSource=3 and no opSourcePos.
     */
    public void loadTopicDetail(String id, int opSource, String opSourceCategoryId, int opSourceCategoryPos, int opSourcePos, String opSourceCourseId, final ApiCallback<Topic> callback, final Object tag) {
        Uri url = Uri.parse(ApiUrls.topicUrl());
        final Uri.UriBuilder uriBuilder = url.buildUpon();
        uriBuilder.appendPath("detail");

        Map<String, String> params = new HashMap<>();
        params.put("topicId", id);
        params.put("platform", String.valueOf(0));
        User user = AccountManager.getInstance().getCurrentUser();
        if (user != null) {
            params.put("userId", user.getId());
            params.put("sessionId", user.getToken());
        }
        // getUuid is called twice: the second call supplies the value that is sent, and the
        // parameter is left out whenever the first call returns null.
        if (AppUtils.getUuid(MainApplication.getAppContext()) != null) {
            params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
        }

        if (opSource != -1) {
            params.put("opSource", Integer.toString(opSource));
        }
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
        // This put replaces the "0" stored under platform earlier, because a HashMap holds one
        // value per key, so the request carries platform 1.
        params.put("platform", "1");
        // The app's version name is sent with every detail request.
        params.put("welsadexVersion", AppUtils.getVersionName(MainApplication.getAppContext()));

        VolleyHelper.getRequest(buildUrl(uriBuilder.toString(), params), null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // parseSingleTopic receives the whole response object and yields one Topic
                    // rather than a list.
                    Topic topic = TopicParser.parseSingleTopic(response);
                    callback.onSuccess(topic, tag);
                } catch (Exception e) {
                    callback.onError(e, tag);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                callback.onError(error, tag);
            }
        }, tag);
    }

    /**
     * 热门课程列表
     *
     * @param topicId
     * @param start
     * @param end
     * @param callback
     * @param tag
     */
    public void loadHotCourses(String topicId, int start, int end, final ApiCallback<List<Course>> callback, final Object tag) {
        Uri url = Uri.parse(ApiUrls.topicUrl());
        final Uri.UriBuilder uriBuilder = url.buildUpon();
        // hot-courses and new-courses share the topic endpoint and identical parameters, including
        // version 1, so they differ only in this appended segment.
        uriBuilder.appendPath("hot-courses");
        Map<String, String> params = new HashMap<>();
        params.put("topicId", topicId);
        params.put("start", String.valueOf(start));
        params.put("end", String.valueOf(end));
        params.put("version", "1");

        User user = AccountManager.getInstance().getCurrentUser();
        if (user != null) {
            params.put("userId", user.getId());
            params.put("sessionId", user.getToken());
        }

        VolleyHelper.getRequest(buildUrl(uriBuilder.toString(), params), null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Course lists go through CourseListParser rather than TopicParser, and its
                    // result is handed over as is.
                    List<Course> courses = CourseListParser.parseCourses(response);
                    callback.onSuccess(courses, tag);
                } catch (Exception e) {
                    callback.onError(e, tag);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                callback.onError(error, tag);
            }
        }, tag);
    }

    /**
     * Built exactly like loadHotCourses except for the new-courses segment; keep the two in step
     * when changing parameters.
     */
    public void loadNewCourses(String topicId, int start, int end, final ApiCallback<List<Course>> callback, final Object tag) {
        Uri url = Uri.parse(ApiUrls.topicUrl());
        final Uri.UriBuilder uriBuilder = url.buildUpon();
        uriBuilder.appendPath("new-courses");
        Map<String, String> params = new HashMap<>();
        params.put("topicId", topicId);
        params.put("start", String.valueOf(start));
        params.put("end", String.valueOf(end));
        params.put("version", "1");

        User user = AccountManager.getInstance().getCurrentUser();
        if (user != null) {
            params.put("userId", user.getId());
            params.put("sessionId", user.getToken());
        }

        VolleyHelper.getRequest(buildUrl(uriBuilder.toString(), params), null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    List<Course> courses = CourseListParser.parseCourses(response);
                    callback.onSuccess(courses, tag);
                } catch (Exception e) {
                    callback.onError(e, tag);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                callback.onError(error, tag);
            }
        }, tag);
    }

}

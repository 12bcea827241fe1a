package cn.welsadex.course.control.request;

import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.domain.dao.parse.CourseListParser;
import cn.welsadex.course.domain.entity.category.CategoryEntity;
import cn.welsadex.course.domain.entity.course.Course;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Courses of the discover page's columns and rank lists, and the sub-categories of a category.
 */
public class RankCourseRequester extends BaseApi {

    private static RankCourseRequester instance;

    public static RankCourseRequester getInstance() {
        if (instance == null) {
            synchronized (RankCourseRequester.class) {
                if (instance == null) {
                    instance = new RankCourseRequester();
                }
            }
        }
        return instance;
    }

    /**
     * Items from to to of a boutique column: courseUrl()/column?columnId=.
     */
    public void requestColumnCourses(String userId, String sessionKey, String columnId, int from, int to,
            ApiCallback<List<Course>> callback, Object tag) {
        requestCourses(ApiUrls.courseUrl() + "/column", "columnId", columnId, userId, sessionKey, from, to, callback, tag);
    }

    /**
     * Items from to to of a rank list: courseUrl()/rank?rankId=.
     */
    public void requestRankCourses(String userId, String token, String rankColumnId, int from, int to,
            ApiCallback<List<Course>> callback, Object tag) {
        requestCourses(ApiUrls.courseUrl() + "/rank", "rankId", rankColumnId, userId, token, from, to, callback, tag);
    }

    /**
     * categoryUrl()/children?categoryId=; the answer holds them under "categories".
     */
    public void requestCategories(String categoryId, final ApiCallback<List<CategoryEntity>> callback, final Object tag) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("categoryId", categoryId);
        getJsonObject(buildUrl(ApiUrls.categoryUrl() + "/children", params), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response, Object context) {
                try {
                    List<CategoryEntity> categories = new Gson().fromJson(response.getJSONArray("categories").toString(),
                            new TypeToken<List<CategoryEntity>>() {
                            }.getType());
                    callback.onSuccess(categories, context);
                } catch (Exception e) {
                    callback.onError(e, context);
                }
            }

            @Override
            public void onError(Exception e, Object context) {
                callback.onError(e, context);
            }
        }, tag);
    }

    /**
     * The answer holds the courses under "courses". userId and token are sent only when both are
     * known.
     */
    private void requestCourses(String url, String idKey, String id, String userId, String token, int from, int to,
            final ApiCallback<List<Course>> callback, final Object tag) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(idKey, id);
        params.put("start", String.valueOf(from));
        params.put("end", String.valueOf(to));
        if (userId != null && token != null) {
            params.put("userId", userId);
            params.put("sessionId", token);
        }
        getJsonObject(buildUrl(url, params), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response, Object context) {
                try {
                    callback.onSuccess(CourseListParser.parseCourses(response), context);
                } catch (Exception e) {
                    callback.onError(e, context);
                }
            }

            @Override
            public void onError(Exception e, Object context) {
                callback.onError(e, context);
            }
        }, tag);
    }
}

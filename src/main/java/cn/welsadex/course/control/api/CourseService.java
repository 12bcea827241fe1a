package cn.welsadex.course.control.api;

import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.domain.dao.parse.CourseListParser;
import cn.welsadex.course.domain.entity.category.topic.TopicEntity;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.course.ProviderEntity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Topic pages: a course topic with its courses, an expert topic with its experts. Every result
 * goes to the callback together with the caller's tag.
 */
public class CourseService extends BaseApi {

    private static CourseService instance;

    public static CourseService getInstance() {
        if (instance == null) {
            synchronized (CourseService.class) {
                if (instance == null) {
                    instance = new CourseService();
                }
            }
        }
        return instance;
    }

    /**
     * topicUrl()/detail; the answer holds the topic under "topic".
     */
    public void loadCourseTopic(String topicId, final ApiCallback<TopicEntity> callback, final Object tag) {
        loadTopic(ApiUrls.topicUrl() + "/detail", topicId, callback, tag);
    }

    /**
     * topicUrl()/expert; the answer holds the topic under "topic".
     */
    public void loadExpertTopic(String topicId, final ApiCallback<TopicEntity> callback, final Object tag) {
        loadTopic(ApiUrls.topicUrl() + "/expert", topicId, callback, tag);
    }

    /**
     * topicUrl()/courses, items from to to; the answer holds them under "courses". userId and
     * token are sent only when both are known.
     */
    public void loadTopicCourses(String userId, String token, String topicId, int from, int to,
            final ApiCallback<List<Course>> callback, final Object tag) {
        Map<String, String> params = rangeParams(topicId, from, to);
        if (userId != null && token != null) {
            params.put("userId", userId);
            params.put("sessionId", token);
        }
        getJsonObject(buildUrl(ApiUrls.topicUrl() + "/courses", params), new ApiCallback<JSONObject>() {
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

    /**
     * topicUrl()/experts, items from to to; the answer holds them under "providers".
     */
    public void loadTopicExperts(String topicId, int from, int to, final ApiCallback<List<ProviderEntity>> callback,
            final Object tag) {
        getJsonObject(buildUrl(ApiUrls.topicUrl() + "/experts", rangeParams(topicId, from, to)), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response, Object context) {
                try {
                    List<ProviderEntity> providers = new Gson().fromJson(response.getJSONArray("providers").toString(),
                            new TypeToken<List<ProviderEntity>>() {
                            }.getType());
                    callback.onSuccess(providers, context);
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

    private void loadTopic(String url, String topicId, final ApiCallback<TopicEntity> callback, final Object tag) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("topicId", topicId);
        getJsonObject(buildUrl(url, params), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response, Object context) {
                try {
                    callback.onSuccess(new Gson().fromJson(response.getJSONObject("topic").toString(), TopicEntity.class),
                            context);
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

    private static Map<String, String> rangeParams(String topicId, int from, int to) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("topicId", topicId);
        params.put("start", String.valueOf(from));
        params.put("end", String.valueOf(to));
        return params;
    }
}

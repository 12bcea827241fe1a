package cn.welsadex.course.control.service;

import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.control.download.compat.course.ui.lecture.Lecture;
import cn.welsadex.course.domain.dao.lecture.LectureDao;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lectures of a course being studied: the lecture itself, an article lecture's content and the
 * study progress.
 */
public class CourseService2 extends BaseApi {

    private static CourseService2 instance;

    public static CourseService2 getInstance() {
        if (instance == null) {
            synchronized (CourseService2.class) {
                if (instance == null) {
                    instance = new CourseService2();
                }
            }
        }
        return instance;
    }

    private static String lectureUrl() {
        return ApiUrls.courseUrl() + "/lecture";
    }

    /**
     * Sends the lecture's progress (its rating, 0 to 1) to lectureUrl()/progress. updateType tells
     * an automatic update (0) from one the user set. The answer is not read.
     */
    public void updateLectureProgress(String userId, String token, Lecture lecture, int updateType, Object tag) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("sessionId", token);
        params.put("lectureId", lecture.getLectureId());
        params.put("courseId", lecture.getCourseId());
        Float progress = lecture.getRating();
        params.put("status", String.valueOf(progress == null ? 0f : progress.floatValue()));
        params.put("updateType", String.valueOf(updateType));
        postString(lectureUrl() + "/progress", params, null, tag);
    }

    /**
     * lectureUrl()?lectureId=; the answer holds the lecture under "lecture".
     */
    public void fetchLecture(String lectureId, final ApiCallback<Lecture> callback, final Object tag) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lectureId", lectureId);
        getJsonObject(buildUrl(lectureUrl(), params), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response, Object context) {
                try {
                    callback.onSuccess(LectureDao.fromJson(response.getJSONObject("lecture")), context);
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
     * lectureUrl()/article?lectureId=; the answer holds the article's html under "content".
     */
    public void fetchArticleContent(String lectureId, final ApiCallback<String> callback, final Object tag) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lectureId", lectureId);
        getJsonObject(buildUrl(lectureUrl() + "/article", params), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response, Object context) {
                try {
                    callback.onSuccess(response.getString("content"), context);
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

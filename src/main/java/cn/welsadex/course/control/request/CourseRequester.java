package cn.welsadex.course.control.request;

import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.domain.dao.parse.CourseListParser;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.course.ProviderEntity;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A course provider (expert) and the courses it offers.
 */
public class CourseRequester extends BaseApi {

    private static CourseRequester instance;

    public static CourseRequester getInstance() {
        if (instance == null) {
            synchronized (CourseRequester.class) {
                if (instance == null) {
                    instance = new CourseRequester();
                }
            }
        }
        return instance;
    }

    private static String providerUrl() {
        return ApiUrls.courseBaseUrl() + "/provider";
    }

    /**
     * providerUrl()?providerId=; the answer holds the provider under "provider".
     */
    public void requestProvider(String providerId, final ApiCallback<ProviderEntity> callback, final Object tag) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("providerId", providerId);
        getJsonObject(buildUrl(providerUrl(), params), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response, Object context) {
                try {
                    callback.onSuccess(new Gson().fromJson(response.getJSONObject("provider").toString(), ProviderEntity.class),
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

    /**
     * Page page (of count courses) of providerUrl()/courses; the answer holds them under "courses".
     */
    public void requestProviderCourses(String providerId, String deviceId, int page, int count,
            final ApiCallback<List<Course>> callback, final Object tag) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("providerId", providerId);
        if (deviceId != null) {
            params.put("uuid", deviceId);
        }
        params.put("start", String.valueOf(page * count));
        params.put("end", String.valueOf((page + 1) * count));
        getJsonObject(buildUrl(providerUrl() + "/courses", params), new ApiCallback<JSONObject>() {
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

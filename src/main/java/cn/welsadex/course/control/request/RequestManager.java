package cn.welsadex.course.control.request;

import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.config.ApiUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Whether a user has already evaluated a course.
 */
public class RequestManager extends BaseApi {

    private static RequestManager instance;

    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * courseBaseUrl()/evaluation?userId=&courseId=; the answer's boolean "evaluated" goes to the
     * callback.
     */
    public void request(String userId, String courseId, final ApiCallback<Boolean> callback, final Object tag) {
        Map<String, String> params = new HashMap<String, String>();
        if (userId != null) {
            params.put("userId", userId);
        }
        params.put("courseId", courseId);
        getJsonObject(buildUrl(ApiUrls.courseBaseUrl() + "/evaluation", params), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response, Object context) {
                try {
                    callback.onSuccess(response.getBoolean("evaluated"), context);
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

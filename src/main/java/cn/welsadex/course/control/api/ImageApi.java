/*
 * Fetches the opening-page image data as JSON through a Volley GET, identifying the signed-in user
 * when there is one. getInstance lazily creates one shared instance.
 */
package cn.welsadex.course.control.api;

import android.net.Uri;

import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.domain.entity.user.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @description 图片Api
 */
public class ImageApi extends BaseApi {

    public static ImageApi instance = null;
    private static final String TAG = ImageApi.class.getSimpleName();

    /**
     * @description 获取实例 单例
     */
    public static ImageApi getInstance() {
        // The lock is taken only while instance is still null, and the second check keeps two
        // threads that both passed the first one from creating two instances.
        if (instance == null) {
            synchronized (ImageApi.class) {
                if (instance == null) {
                    instance = new ImageApi();
                }
            }
        }
        return instance;
    }

    /**
     * @description 获取欢迎页面
     */
    public void fetchImage(int width, int height, final ApiCallback<JSONObject> callback,
                           final Object tag) {
        Uri.Builder builder = Uri.parse(ApiUrls.openPageUrl()).buildUpon();
        Map<String, String> params = new HashMap<String, String>();
        params.put("platform", "1");
        //登录后用户信息
        User user = AccountManager.getInstance().getCurrentUser();
        // A logged-out request sends no userId or sessionId, only platform and size.
        if (user != null) {
            params.put("userId", user.getId());
            params.put("sessionId", user.getToken());
        }
        // Sizes are sent as decimal strings; for example, width 720 and height 1280 become "720"
        // and "1280".
        params.put("width", String.valueOf(width));
        params.put("height", String.valueOf(height));

        // The same tag goes to the request and to both callback methods, so each callback reports
        // the tag of the request it answers.
        VolleyHelper.getRequest(
                buildUrl(builder.toString(), params),
                null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onSuccess(response, tag);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        callback.onError(error, tag);
                    }
                }, tag);
    }

}

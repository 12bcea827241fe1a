/*
 * Posts usage statistics to a named path under the stats endpoint. Both shorter entry points pass
 * into sendStatisticWithParams with no callback. That method adds platform, app version name,
 * device uuid and, when someone is signed in, the user id to the map before the POST. Replies and
 * errors are reported with the fixed tag "StatisticApi".
 */
package cn.welsadex.course.control.api;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.utils.AppUtils;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计相关接口
 * 
 */
public class StatisticApi extends BaseApi {

    private static StatisticApi instance = null;

    /**
     * Created on first use under the class lock; the same instance is returned afterwards.
     */
    public static StatisticApi getInstance() {
        if (instance == null) {
            synchronized (StatisticApi.class) {
                if (instance == null) {
                    instance = new StatisticApi();
                }
            }
        }
        return instance;
    }

    /**
     * 发送统计
     * @param urlName
     */
    public void sendStatistic(String urlName) {
        sendStatisticWithParams(urlName, null, null);
    }

    /**
     * @param urlName
     * @param params
     * @param callback
     */
    public void sendStatisticWithParams(String urlName,  Map<String, String> params, final ApiCallback<String> callback) {
        // A null path name sends nothing and calls no callback.
        if (urlName == null) {
            return;
        }
        // A map passed in by the caller is filled in place with the extra fields, so the caller's
        // map holds them after the call.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put("platform", "1");
        params.put("welsadexVersion", AppUtils.getVersionName(MainApplication.getAppContext()));
        params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
        if (AccountManager.getInstance().isLoggedIn()) {
            params.put("userId", AccountManager.getInstance().getUserId());
        }
        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // callback is null whenever sendStatistic or postStatistic is the caller, so
                    // each use of it is guarded.
                    if (callback != null) {
                        callback.onSuccess(response, "StatisticApi");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(e, "StatisticApi");
                    }
                }
            }
        };
        // The path name is appended after a slash; for example "share" posts to the stats URL
        // followed by "/share".
        String url = ApiUrls.opStatsUrl() + "/" + urlName;
        VolleyHelper.postRequest(url, params, listener, new ErrorListener(callback, "StatisticApi"), "StatisticApi");
    }
    
    /**
     * 发送带参数的统计
     * @param urlName
     */
    public void postStatistic(String urlName, Map<String, String> params) {
        sendStatisticWithParams(urlName, params, null);
    }
    
}

/*
 * Sends a user report about some content to the server as a POST, through one shared instance
 * created on first use. sendReport puts the report type, text, target id, app version code and
 * channel into one parameter map. When someone is signed in, it also adds that user's id. Volley's
 * string reply or error is then passed straight to the caller's ApiCallback, together with the
 * caller's tag.
 */
package cn.welsadex.course.control.api;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.R;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.utils.AppUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 举报接口
 * 
 */
public class ReportApi extends BaseApi {

    private static ReportApi instance = null;
    
    /**
     * 举报类型
     */
    public static final int REPORT_TYPES[] = {
        // 非法广告
        R.string.report_type_illegal_ad, 
        // 色情低俗
        R.string.report_type_sex, 
        // 政治敏感
        R.string.report_type_politics,
        // 其他原因
        R.string.report_type_others, 
        // 取消
        R.string.cancel, };
    
    /**
     * Creates the instance on the first call under a lock on the class, checking again inside the
     * lock; every later call returns that same object.
     */
    public static ReportApi getInstance() {
        if (instance == null) {
            synchronized (ReportApi.class) {
                if (instance == null) {
                    instance = new ReportApi();
                }
            }
        }
        return instance;
    }
    
    /**
     * 发送举报
     * @param rType
     * @param content
     * @param sourceId
     */
    public void sendReport(int rType, String content, String sourceId, final ApiCallback<String> callback, final Object tag) {
        Map<String, String> params = new HashMap<String, String>();
        BaseUser user = AccountManager.getInstance().getCurrentUser();
        // Without a signed-in user the report is still sent, just with no userId field.
        if (user != null) {
            params.put("userId", user.getId());
        }
        
        // rType is sent as its decimal text, for example 2 becomes "2".
        params.put("rType", Integer.toString(rType));
        params.put("content", content);
        params.put("sourceId", sourceId);
        params.put("version", Integer.toString(AppUtils.getVersionCode(MainApplication.getAppContext())));
        params.put(channelKey, AppUtils.getChannel(MainApplication.getAppContext()));
        
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error, tag);
            }
        };
        
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess(response, tag);
            }
        };
        // The same tag goes to the request and comes back with each callback result.
        VolleyHelper.postRequest(ApiUrls.reportUrl(), params, listener, errorListener, tag);    
    }
    
}

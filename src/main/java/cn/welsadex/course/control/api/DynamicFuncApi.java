/*
 * Fetches the list of dynamic function entries from the settings server through a lazily created
 * shared instance. fetchDynamicFuncs builds a signed GET URL from the version, the channel and app
 * and device identifiers, and sends it through VolleyHelper. The JSON reply is turned into a list
 * by DynamicFuncParser and handed to the caller's callback together with the caller's context
 * object, which is also passed to VolleyHelper with the request.
 */
package cn.welsadex.course.control.api;

import cn.welsadex.course.control.api.config.ApiUrls;
import android.net.Uri;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.domain.dao.DynamicFuncParser;
import cn.welsadex.course.domain.entity.DynamicFunc;
import cn.welsadex.course.utils.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicFuncApi extends BaseApi {

    private static DynamicFuncApi instance;

    /**
     * Double-checked lazy creation: the outer null test skips locking once the instance exists,
     * and the inner test keeps two threads that both saw null from building two objects.
     */
    public static DynamicFuncApi getInstance() {
        if (instance == null) {
            synchronized (CourseApi2.class) {
                if (instance == null) {
                    instance = new DynamicFuncApi();
                }
            }
        }
        return instance;
    }

    public void fetchDynamicFuncs(int version, String channel, final ApiCallback<List<DynamicFunc>> callback, final Object context) {
        Uri.Builder uriBuilder = Uri.parse(ApiUrls.settingUrl()).buildUpon();
        uriBuilder.appendEncodedPath("dynamicFunc");
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", Integer.toString(version));
        params.put(channelKey, channel);
        params.put("apiVersion", "1");
        params.put("welsadexVersion", AppUtils.getVersionName(MainApplication.getAppContext()));
        params.put("platform", "1");
        params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
        // userId is added only for a logged-in account, so anonymous requests carry the uuid alone
        // as device identity.
        if (AccountManager.getInstance().isLoggedIn()) {
            params.put("userId", AccountManager.getInstance().getUserId());
        }
        // sign receives the map as filled up to this point, so every other parameter must be put
        // before this line; the sign entry itself is not part of its input.
        params.put("sign", sign(params, ApiConfig2.getInstance().getSignSecret()));
        String url = buildUrl(uriBuilder.toString(), params);
        com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                callback.onError(error, context);
            }
        };
        VolleyHelper.getRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply that DynamicFuncParser cannot read reaches the caller as onError
                    // with the JSONException, not as a network error, and onSuccess is then not
                    // called.
                    callback.onSuccess(DynamicFuncParser.parseList(response), context);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(e, context);
                }
            }
        }, errorListener, context);
    }
}

/*
 * Reports a commodity click to the mall service as a PUT of form parameters. The short overload
 * forwards to the full one with null for the keyword, course id and tag name, so those keys are
 * omitted. Login state from AccountManager and the device uuid decide whether the userId and uuid
 * keys are added.
 */
package cn.welsadex.course.control.api;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报商品点击事件
 */
public class CommodityClickApi extends BaseApi {

    /**
     * Single shared instance, created lazily under a class lock.
     */
    private static CommodityClickApi instance;

    public static CommodityClickApi getInstance() {
        if (instance == null) {
            synchronized (CommodityClickApi.class) {
                if (instance == null) {
                    instance = new CommodityClickApi();
                }
            }
        }
        return instance;
    }


    /**
     * Convenience overload for clicks without keyword, course or tag context.
     */
    public void reportCommodityClick(String commodityId,
                                     String cpItemsId,
                                     int opSource,
                                     int opSourcePos,
                                     final ApiCallback<String> apiCallback, final Object tag) {
        reportCommodityClick(commodityId, cpItemsId, null, opSource, opSourcePos, null, null, apiCallback, tag);
    }

    /**
     * Null strings and -1 integers mean absent and are left out of the map. Several keys are
     * renamed: matchedKeyword goes as subjectId, cpItemsId as cpItemId and tagName as opText. For
     * example, opSource 3 with opSourcePos -1 sends opSource=3 and no opSourcePos.
     */
    public void reportCommodityClick(String commodityId,
                                     String cpItemsId,
                                     String matchedKeyword,
                                     int opSource,
                                     int opSourcePos,
                                     String opSourceCourseId,
                                     String tagName,
                                     final ApiCallback<String> apiCallback, final Object tag) {
        String url = ApiUrls.mallUrl() + "/commodity/click";
        Map<String, String> params = new HashMap<>();
        if (commodityId != null)
            params.put("commodityId", commodityId);
        params.put("welsadexVersion", AppUtils.getVersionName(MainApplication.getAppContext()));
        params.put("platform", "1");
        // userId is sent only for a logged-in account and is taken from AccountManager, not from a
        // parameter.
        if (AccountManager.getInstance().isLoggedIn()) {
            params.put("userId", AccountManager.getInstance().getUserId());
        }

        if (AppUtils.getUuid(MainApplication.getAppContext()) != null) {
            params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
        }

        if (opSource != -1) {
            params.put("opSource", Integer.toString(opSource));
        }

        if (matchedKeyword != null) {
            params.put("subjectId", matchedKeyword);
        }

        if (cpItemsId != null) {
            params.put("cpItemId", cpItemsId);
        }

        if (opSourcePos != -1) {
            params.put("opSourcePos", Integer.toString(opSourcePos));
        }

        if (opSourceCourseId != null) {
            params.put("opSourceCourseId", opSourceCourseId);
        }

        if (tagName != null) {
            params.put("opText", tagName);
        }

        // apiCallback may be null here, in which case the response is dropped.
        com.android.volley.Response.Listener<String> successListener = new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (apiCallback != null) {
                    apiCallback.onSuccess(response, tag);
                }
            }
        };
        // PUT to the mall URL plus /commodity/click, with params as the form body.
        VolleyHelper.putRequest(url, params, successListener, new AccountErrorListener(apiCallback,
                tag), tag);
    }
}

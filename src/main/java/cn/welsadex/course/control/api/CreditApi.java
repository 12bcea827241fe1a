/*
 * Fetches a credit record for one course. It POSTs the session token, app version code and channel
 * to a share URL that embeds the course id, then parses the JSON reply with CreditParser into a
 * Credit for the callback. Callers share one instance from getInstance.
 */
package cn.welsadex.course.control.api;

import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.MainApplication;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.domain.dao.CreditParser;
import cn.welsadex.course.domain.entity.Credit;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CreditApi extends BaseApi {
    private static CreditApi instance;
    public static CreditApi getInstance()
    {
        if(instance==null) {
            synchronized (CreditApi.class) {
                if(instance==null)
                {
                    instance=new CreditApi();
                }
            }
        }
        return instance;
    }
    /**
     * This is a format pattern: String.format in getCredit replaces %s with the course id, so
     * courseId c42 gives shareUrl() + "/course/c42".
     */
    private String getCreditUrl()
    {
        return ApiUrls.shareUrl()+"/course/%s";
    }
    public void getCredit(String userId,String sessionId,String courseId,final ApiCallback<Credit> callback,final Object context)
    {
        String url=String.format(getCreditUrl(),courseId);
        Map<String,String> params=new HashMap<String,String>();
        params.put("sessionId",sessionId);
        // version carries the numeric version code. The other API classes send the version name
        // under welsadexVersion instead.
        params.put("version", Integer.toString(AppUtils.getVersionCode(MainApplication.getAppContext())));
        params.put(channelKey,AppUtils.getChannel(MainApplication.getAppContext()));
        com.android.volley.Response.Listener<String> listener=new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw body is logged before parsing. A non-JSON body, a CreditParser failure
                // or an exception thrown by onSuccess all end in onError.
                Logger.debug("credit","response: "+response);
                try{
                    JSONObject jObj=new JSONObject(response);
                    Credit result= CreditParser.parse(jObj);
                    callback.onSuccess(result,context);
                }catch (Exception e)
                {
                    e.printStackTrace();
                    callback.onError(e, context);
                }
            }
        };
        // Network and HTTP failures arrive as a VolleyError, whose stack trace is printed before
        // it is forwarded to the same callback.
        com.android.volley.Response.ErrorListener listerr=new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                error.printStackTrace();
                callback.onError(error, context);
            }
        };
        VolleyHelper.postRequest(url,params,listener,listerr,context);
    }
}

/*
 * Looks up an invitation code on the account server through a lazily created shared instance.
 * fetchInvitation puts the code into the URL path, signs a parameter map that holds only the
 * channel, and hands the URL and the map to BaseApi's postJsonObject together with the callback
 * and context.
 */
package cn.welsadex.course.control.api;

import cn.welsadex.course.control.api.config.ApiUrls;
import android.net.Uri;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InvitationApi extends BaseApi {
    private static InvitationApi instance;

    public static InvitationApi getInstance() {
        if (instance == null) {
            synchronized (InvitationApi.class) {
                if (instance == null) {
                    instance = new InvitationApi();
                }
            }
        }
        return instance;
    }

    public void fetchInvitation(String code, final ApiCallback<JSONObject> callback, final Object context) {
        Uri.Builder uriBuilder = Uri.parse(ApiUrls.accountUrl()).buildUpon();
        uriBuilder.appendEncodedPath("invitationCode");
        // The code is appended as an already encoded segment, so it must not contain characters
        // that need escaping in a URL path.
        uriBuilder.appendEncodedPath(code);
        Map<String, String> params = new HashMap<String, String>();
        params.put("channel", AppUtils.getChannel(MainApplication.getAppContext()));
        params.put("sign", sign(params, ApiConfig2.getInstance().getSignSecret()));
        postJsonObject(uriBuilder.toString(), params, callback, context);
    }

}

/*
 * Fetches playback information for one video: getVideoUrl gathers channel, video id, clarity and,
 * when logged in, the session, signs those parameters with the secret from ApiConfig2, and sends a
 * GET through VolleyHelper. The JSON response is parsed by VideoUrlParser into a PlayInfo for the
 * callback.
 */
package cn.welsadex.course.control.api;

import android.net.Uri;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.control.player.PlayInfo;
import cn.welsadex.course.domain.dao.VideoUrlParser;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoApi extends BaseApi {

    private static VideoApi instance;

    public static VideoApi getInstance() {
        if (instance == null) {
            synchronized (VideoApi.class) {
                if (instance == null) {
                    instance = new VideoApi();
                }
            }
        }
        return instance;
    }

    public void getVideoUrl(String videoId, String clarity, final ApiCallback<PlayInfo> callback, final Object context) {
        Uri.Builder uriBuilder = Uri.parse(ApiUrls.videoUrl()).buildUpon();

        Map<String, String> params = new HashMap<String, String>();
        params.put("channel", AppUtils.getChannel(MainApplication.getAppContext()));
        params.put("videoId", videoId);
        params.put("type", clarity);
        if (AccountManager.getInstance().isLoggedIn()) {
            params.put("userId", AccountManager.getInstance().getUserId());
            params.put("sessionId", AccountManager.getInstance().getToken());
        }

        // sign is computed before the sign entry is added, so the signature covers only the
        // request parameters; the map always holds at least channel, videoId and type, so
        // sortParams never returns null here.
        String sign = sign(params, ApiConfig2.getInstance().getSignSecret());
        params.put("sign", sign);

        final String requestUrl = buildUrl(uriBuilder.toString(), params);
        VolleyHelper.getRequest(requestUrl, (JSONObject) null, new com.android.volley.Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject result) {
                // Logs the full response before parsing; only a JSONException from VideoUrlParser
                // is routed to onError.
                Logger.debug("VideoApi", "video url: " + result.toString());
                try {
                    PlayInfo playInfo = VideoUrlParser.parse(result);
                    callback.onSuccess(playInfo, context);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(e, context);
                }
            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // Failures bypass BaseApi's listeners, so no local time toast is shown.
                callback.onError(error, context);
            }
        }, context);
    }
}

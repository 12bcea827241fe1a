/*
 * Redeems a red envelope code by POSTing to the redeem service, then parses the reply's
 * "redEnvelope" object into a RedEnvelopeEntity for the callback.
 */
package cn.welsadex.course.control.api;

import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.domain.dao.RedEnvelopeParser;
import cn.welsadex.course.domain.entity.RedEnvelopeEntity;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RedEnvelopeApi extends BaseApi {

  private static RedEnvelopeApi instance;

  /**
   * The instance is created lazily, with a second null check inside the lock.
   */
  public static RedEnvelopeApi getInstance() {
    if (instance == null) {
      synchronized (UserApi.class) {
        if (instance == null) {
          instance = new RedEnvelopeApi();
        }
      }
    }
    return instance;
  }

  public void getRedEnvelope(String userId, String token, String rid,
                  final ApiCallback<RedEnvelopeEntity> callback, final Object tag){
    // Null arguments are simply omitted. rid is sent under the key "code".
    Map<String, String> params = new HashMap<>();
    if (userId != null)
      params.put("userId", userId);
    if (token != null)
      params.put("token", token);
    if (rid != null)
      params.put("code", rid);

    Response.Listener<String> listener = new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        try {
          JSONObject jo = new JSONObject(response);
          // A missing "redEnvelope" object or a parse failure prints the stack trace and is
          // reported through onError.
          RedEnvelopeEntity entity = RedEnvelopeParser.parse(jo.getJSONObject("redEnvelope"));
          callback.onSuccess(entity, tag);
        }catch (Exception ex){
          ex.printStackTrace();
          callback.onError(ex, tag);
        }
      }
    };

    // The URL is the redeem base URL with "/redEnvelope" appended.
    VolleyHelper.postRequest(ApiUrls.redeemUrl() + "/redEnvelope", params, listener,
                              new ErrorListener(callback, tag), tag);
  }
}

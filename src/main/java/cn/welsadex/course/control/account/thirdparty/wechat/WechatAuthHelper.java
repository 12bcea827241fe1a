package cn.welsadex.course.control.account.thirdparty.wechat;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import cn.welsadex.course.control.account.thirdparty.wechat.domain.WechatToken;
import cn.welsadex.course.control.account.thirdparty.wechat.domain.WechatTokenParser;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.events.Events;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

import de.greenrobot.event.EventBus;

/**
 * 微信登录：发起授权，再用授权码换取 access token（WXEntryActivity 收到授权码后调用）
 */
public class WechatAuthHelper extends BaseApi {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    private static final String ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";

    /**
     * Asks the WeChat app for an auth code; its answer comes back through WXEntryActivity. When the
     * request cannot be sent, the login is reported cancelled, as WXEntryActivity does for a
     * refused answer.
     */
    public static void launchAuth(Activity activity, IWXAPI wxApi) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = activity.getPackageName();
        if (wxApi == null || !wxApi.sendReq(req)) {
            EventBus.getDefault().post(new Events.RefreshEvent());
        }
    }

    /**
     * Exchanges the auth code for a token; a response without the token fields goes to onError.
     */
    public static void fetchUserInfo(String code, final ApiCallback<WechatToken> callback, Object context) {
        String url = ACCESS_TOKEN_URL + "?appid=" + APP_ID + "&secret=" + APP_SECRET + "&code=" + code
                + "&grant_type=authorization_code";
        getJsonObject(url, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, Object context) {
                try {
                    callback.onSuccess(WechatTokenParser.parse(result), context);
                } catch (JSONException e) {
                    callback.onError(e, context);
                }
            }

            @Override
            public void onError(Exception e, Object context) {
                callback.onError(e, context);
            }
        }, context);
    }
}

/*
 * Turns a WeChat token JSON object into a WechatToken by copying its five fields one by one, by
 * key.
 */
package cn.welsadex.course.control.account.thirdparty.wechat.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信Token解析类
 */
public class WechatTokenParser {

    private static final String TAG = WechatTokenParser.class.getSimpleName();

    public static WechatToken parse(JSONObject wechatToken) throws JSONException {
        WechatToken token = null;
        // A null object yields null. A missing key makes the org.json getter throw JSONException,
        // so no partly filled token is returned.
        if (wechatToken != null) {
            token = new WechatToken();
            token.setAccessToken(wechatToken.getString("access_token"));
            token.setExpiresIn(wechatToken.getLong("expires_in"));
            token.setOpenId(wechatToken.getString("openid"));
            token.setRefreshToken(wechatToken.getString("refresh_token"));
            token.setScope(wechatToken.getString("scope"));
        }
        return token;
    }

}

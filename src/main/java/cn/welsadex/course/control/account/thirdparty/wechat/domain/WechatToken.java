/*
 * Plain holder for the values WechatTokenParser reads from a WeChat token JSON response: access
 * token, refresh token, open id, scope and expiry. Callers can read back only the access token and
 * the open id through getters; the other three values are only ever set.
 */
package cn.welsadex.course.control.account.thirdparty.wechat.domain;

public class WechatToken {

    private static final String TAG = WechatToken.class.getSimpleName();

    /**
     * accessToken，接口调用凭证
     */
    private String accessToken;

    /**
     * refreshToken，用户刷新 access_token
     */
    private String refreshToken;

    /**
     * openid，授权用户唯一标识
     */
    private String openId;

    /**
     * scope，用户授权的作用域
     */
    private String scope;

    /**
     * 接口调用凭证超时时间
     */
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

}

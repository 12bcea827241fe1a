/*
 * Receives WeChat SDK callbacks and turns them into EventBus events. onCreate and onNewIntent hand
 * each intent to wxApi, which calls back onReq or onResp on this activity. A successful login
 * response sends its code to WechatAuthHelper.fetchUserInfo, and authCallback then posts the open
 * id and access token, or a ReloadEvent on failure. Every onResp path ends in finish, for a
 * successful login only once the callback has run.
 */
package cn.welsadex.course.wxapi;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.welsadex.course.R;
import cn.welsadex.course.control.account.thirdparty.wechat.WechatAuthHelper;
import cn.welsadex.course.control.account.thirdparty.wechat.domain.WechatToken;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.events.WeChatResponseEvent;
import cn.welsadex.course.utils.Logger;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * <p/>
 * wechat entry
 *
 * @ClassName WXEntryActivity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate; onNewIntent depends on that having happened first.
     */
    private IWXAPI wxApi;

    /**
     * onSuccess casts the result to WechatToken and delegates to onResponse, which sends a null
     * token on to onError.
     */
    private BaseApi.ApiCallback<WechatToken> authCallback = new BaseApi.ApiCallback() {
        public void onResponse(WechatToken wechatToken, Object extra) {
            Logger.info("WXEntryActivity", " WXAuthEntity response ");
            // The open id and access token are posted as a StringPairHolder, in that order.
            if (wechatToken != null) {
                EventBus.getDefault().post(
                        new Events.StringPairHolder(
                                wechatToken.getOpenId(),
                                wechatToken.getAccessToken()));
                finish();
            } else {
                onError(new Exception(" null response"), extra);
            }
        }

        @Override
        public void onError(Exception exception, Object extra) {
            exception.printStackTrace();
            EventBus.getDefault().post(new Events.ReloadEvent());

            finish();
        }

        @Override
        public void onSuccess(Object o, Object extra) {
            onResponse((WechatToken) o, extra);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_layout);
        wxApi = WXAPIFactory.createWXAPI(this, "", false);
        wxApi.handleIntent(getIntent(), this);
        Logger.debug("WXEntryActivity", " start WXEntryActivity");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest delivery before handling it.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Logger.debug("WXEntryActivity", "onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger.debug("WXEntryActivity", "onResp");
        if (baseResp != null) {
            Logger.debug("WXEntryActivity", " resp type " + baseResp.getType());
        }
//声明协议的类型
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
//登陆认证
            if (baseResp instanceof SendAuth.Resp
                    && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {

                // An accepted login keeps the activity open, and authCallback finishes it after
                // the code exchange.
                SendAuth.Resp resp = ((SendAuth.Resp) baseResp);

                String code = resp.code;
                WechatAuthHelper.fetchUserInfo(code, authCallback, null);
            } else {
                // A non-OK error code or an unexpected response class posts RefreshEvent instead.
                EventBus.getDefault().post(new Events.RefreshEvent());
                finish();
            }
        } else {
            if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
//判断返回的消息，分享回调
                EventBus.getDefault().post(new WeChatResponseEvent(baseResp));
            }
            finish();
        }

    }
}

// Stand-in for the Sina Weibo SDK's WeiboShareSDK: there is no Weibo app here, so the handle it makes
// sends nothing (sendRequest answers false). An intent that carries an answer (the extra RESP_ERRCODE,
// 0 done / 1 cancelled / 2 failed) is handed to the handler as a BaseResponse; any other intent holds none.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {

    private static final String RESP_ERRCODE = "_weibo_resp_errcode";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                    WeiboAuthListener listener) {
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || handler == null || !intent.hasExtra(RESP_ERRCODE)) {
                    return false;
                }
                BaseResponse response = new BaseResponse() {
                };
                response.errCode = intent.getIntExtra(RESP_ERRCODE, 2);
                handler.onResponse(response);
                return true;
            }
        };
    }
}

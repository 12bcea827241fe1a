// Stand-in for the Sina Weibo SDK's IWeiboHandler: receives the Weibo app's answers.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}

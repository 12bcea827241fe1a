/*
 * Event wrapping a WeChat SDK BaseResp, stored as the same reference and returned by getResponse.
 */
package cn.welsadex.course.control.events;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WeChatResponseEvent {

    private BaseResp response;


    public WeChatResponseEvent(BaseResp response) {
        this.response = response;
    }

    public BaseResp getResponse() {
        return response;
    }
}

/*
 * Web page screen that opens the URL from ApiUrls.welsadexVerifyUrl, with no fragments and the
 * statistic tag "VerifyActivity".
 */
package cn.welsadex.course.control.personal;

import cn.welsadex.course.common.activity.BaseWebViewActivity;
import cn.welsadex.course.control.api.config.ApiUrls;

public class VerifyActivity extends BaseWebViewActivity {

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    protected String getStatisticTag() {
        return "VerifyActivity";
    }

    @Override
    protected String getStartUrl() {
        return ApiUrls.welsadexVerifyUrl();
    }

}

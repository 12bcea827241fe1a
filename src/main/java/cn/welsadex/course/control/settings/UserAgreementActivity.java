/*
 * Gives BaseWebViewActivity the user agreement address from ApiUrls.agreementUrl as its start URL,
 * and adds only a statistics tag and a no-fragment flag.
 */
package cn.welsadex.course.control.settings;

import cn.welsadex.course.common.activity.BaseWebViewActivity;
import cn.welsadex.course.control.api.config.ApiUrls;

/**
 * 用户协议Activity
 *
 */
public class UserAgreementActivity extends BaseWebViewActivity {

    private static final String TAG = "UserAgreementActivity";

    @Override
    protected String getStatisticTag() {
        return TAG;
    }

    /**
     * The page content is whatever address ApiUrls.agreementUrl() returns.
     */
    @Override
    protected String getStartUrl() {
        return ApiUrls.agreementUrl();
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }
}

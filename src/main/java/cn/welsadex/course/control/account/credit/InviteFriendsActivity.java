/*
 * Opens the invite-friends page from ApiUrls.inviteFriendsUrl() in the shared web view screen,
 * with no fragment and its own statistics tag.
 */
package cn.welsadex.course.control.account.credit;

import cn.welsadex.course.common.activity.BaseWebViewActivity;
import cn.welsadex.course.control.api.config.ApiUrls;

public class InviteFriendsActivity extends BaseWebViewActivity{

    @Override
    protected String getStartUrl() {
        return ApiUrls.inviteFriendsUrl();
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    protected String getStatisticTag() {
        return "InviteFriendsActivity";
    }

}

/*
 * Supplies the web view base activity with a start address read from a string resource, along with
 * a statistics tag and no fragments.
 */
package cn.welsadex.course.control.settings;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseWebViewActivity;

public class UserAgrementActivity extends BaseWebViewActivity{
    @Override
    protected String getStartUrl() {
        return getString(R.string.user_agrement_url);
    }

    @Override
    protected String getStatisticTag() {
        return "UserAgrementActivity";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }


}

/*
 * Hides the soft keyboard after finishing, the reverse order from the swipe-back base.
 */
package cn.welsadex.course.common.activity;

import cn.welsadex.course.utils.statistics.KeyboardUtils;

public abstract class TrackedActivity extends BaseActivity {

    @Override
    public void finish() {
        super.finish();
        KeyboardUtils.hideKeyboard(this);
    }

}

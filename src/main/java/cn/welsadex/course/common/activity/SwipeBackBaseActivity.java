/*
 * Hides the soft keyboard before each of the framework's finish variants, then passes the call on
 * to the swipe-back parent. Every override keeps the same order: keyboard first, finish second.
 */
package cn.welsadex.course.common.activity;

import android.app.Activity;

import cn.welsadex.course.common.widget.swipeback.activity.SwipeBackActionBarActivity;
import cn.welsadex.course.utils.statistics.KeyboardUtils;

public abstract class SwipeBackBaseActivity extends SwipeBackActionBarActivity
{
    @Override
    public void finish() {
        KeyboardUtils.hideKeyboard(this);
        super.finish();
    }

    /**
     * finishActivity ends an activity this one started for a result, yet this activity's keyboard
     * is still hidden first.
     */
    @Override
    public void finishActivity(int requestCode) {
        KeyboardUtils.hideKeyboard(this);
        super.finishActivity(requestCode);
    }

    @Override
    public void finishActivityFromChild(Activity childActivity, int requestCode) {
        KeyboardUtils.hideKeyboard(this);
        super.finishActivityFromChild(childActivity, requestCode);
    }

    @Override
    public void finishAffinity() {
        KeyboardUtils.hideKeyboard(this);
        super.finishAffinity();
    }

    @Override
    public void finishAfterTransition() {
        KeyboardUtils.hideKeyboard(this);
        super.finishAfterTransition();
    }

    @Override
    public void finishAndRemoveTask() {
        KeyboardUtils.hideKeyboard(this);
        super.finishAndRemoveTask();
    }

    @Override
    public void finishFromChild(Activity child) {
        KeyboardUtils.hideKeyboard(this);
        super.finishFromChild(child);
    }
}

// Stand-in for the RongCloud IM kit's RongBaseActivity: the base of the kit's screens. It lays out the
// screen through setContentView(), enters the fragment the intent names when hasFragment(), and wraps
// the screen in the app's swipe-back layout.
package io.rong.imkit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.welsadex.course.common.widget.swipeback.SwipeBackLayout;
import cn.welsadex.course.common.widget.swipeback.activity.SwipeBackHelper;

public abstract class RongBaseActivity extends FragmentActivity {

    private SwipeBackHelper swipeBackHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackHelper = new SwipeBackHelper(this);
        swipeBackHelper.setupSwipeBack();
        setContentView();
        if (hasFragment()) {
            enterFragment(getIntent());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.attach();
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackHelper.getSwipeBackLayout();
    }

    protected abstract void setContentView();

    /** The page name the kit's screens report to the app's analytics. */
    protected String getStatisticTag() {
        return null;
    }

    protected boolean hasFragment() {
        return false;
    }

    protected void enterFragment(Intent intent) {
    }
}

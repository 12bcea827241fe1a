/*
 * Base activity that hosts its content inside a swipe-to-go-back layout. onCreate builds a
 * SwipeBackHelper and has it set up the layout, then onPostCreate attaches that layout to the
 * activity and turns on translucent, tinted status-bar handling. getSwipeBackLayout and the swipe
 * setters go through mHelper, so they work only after onCreate has run.
 */
package cn.welsadex.course.common.widget.swipeback.activity;

import android.os.Bundle;
import android.view.View;

import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.widget.swipeback.SwipeBackLayout;
import cn.welsadex.course.common.widget.swipeback.SwipeBackUtils;
import cn.welsadex.course.utils.SystemBarTintManager;

public abstract class SwipeBackActionBarActivity extends BaseActivity
{
    private static final String TAG = "SwipeBackActionBarActivity";

    private SwipeBackHelper mHelper;

    @Override
    public View findViewById(int id)
    {
        View v = super.findViewById(id);
        // Views that are not found in the activity's own hierarchy are looked up in the swipe
        // layout; the null check covers calls made before onCreate has created the helper.
        if ((v == null) && (mHelper != null)) return mHelper.findViewById(id);
        return v;
    }

    public SwipeBackLayout getSwipeBackLayout()
    {
        return mHelper.getSwipeBackLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mHelper = new SwipeBackHelper(this);
        mHelper.setupSwipeBack();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Attaching in onPostCreate means it runs after the subclass's onCreate has finished, so
        // whatever content that onCreate set is already in place.
        mHelper.attach();

        //初始化SystemBarTintManager
        mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setTranslucentStatus(true, this);
    }

    public void scrollToFinishActivity()
    {
        // The window is converted the same way the helper does on an edge touch, before the layout
        // scrolls itself away.
        SwipeBackUtils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }

    public void setFullPageSwipeEnable(boolean flag)
    {
        getSwipeBackLayout().setFullPageSwipe(flag);
    }

    public void setSwipeBackEnable(boolean flag)
    {
        getSwipeBackLayout().setEnableGesture(flag);
    }
}

/*
 * Inflates a SwipeBackLayout for an activity and attaches it to that activity. setupSwipeBack must
 * run before attach or getSwipeBackLayout; before then the layout is null, so findViewById returns
 * null and attach would throw NullPointerException. During setup it clears the window and decor
 * backgrounds and registers a listener that makes the activity translucent when an edge drag
 * starts.
 */
package cn.welsadex.course.common.widget.swipeback.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.swipeback.SwipeBackLayout;
import cn.welsadex.course.common.widget.swipeback.SwipeBackUtils;

public class SwipeBackHelper
{
    private Activity activity;
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackHelper(Activity activity)
    {
        this.activity = activity;
    }

    public View findViewById(int id)
    {
        if (swipeBackLayout != null)
        {
            return swipeBackLayout.findViewById(id);
        }
        return null;
    }

    @SuppressLint("NewApi")
    public void setupSwipeBack()
    {
        View layout;
        // A ColorDrawable with colour 0 has alpha 0, so the window background is fully
        // transparent.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // View.setBackground only exists from API 16; older versions use the deprecated
        // setBackgroundDrawable, which has the same effect.
        if (Build.VERSION.SDK_INT < 16)
            activity.getWindow().getDecorView().setBackgroundDrawable(null);
        else
            activity.getWindow().getDecorView().setBackground(null);
        // The layout is inflated with no parent root, and the cast on the next line requires the
        // layout file's root to be a SwipeBackLayout.
        layout = LayoutInflater.from(activity).inflate(R.layout.swipeback_layout, null);
        swipeBackLayout = (SwipeBackLayout) layout;
        swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener()
        {
            @Override
            public void onEdgeTouch(int edgeFlag)
            {
                // Of the three callbacks, only this one acts; the scroll-state and threshold
                // callbacks are left empty.
                SwipeBackUtils.convertActivityToTranslucent(activity);
            }

            @Override
            public void onScrollStateChange(int state, float scrollPercent)
            {
            }

            @Override
            public void onScrollOverThreshold()
            {
            }
        });
    }

    public void attach()
    {
        swipeBackLayout.attachToActivity(activity);
    }

    public SwipeBackLayout getSwipeBackLayout()
    {
        return swipeBackLayout;
    }

}

/*
 * Scrolls its content one screen width to the left in a 600 ms linear animation, then moves the
 * first item of its inner LinearLayout to the end, so repeated runs cycle through the items.
 * startScrollAnimation arms the Scroller and requests a redraw; computeScroll then drives each
 * frame. On the last frame it removes the leading view, compensates the scroll offset, re-adds the
 * view in a posted task and notifies the listener. The single child must be a LinearLayout.
 */
package cn.welsadex.course.control.addfriends.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import cn.welsadex.course.utils.ScreenUtils2;

/**
 * 可实现动画横向滚动的scrollView
 */

public class AnimatHoriScrollView extends HorizontalScrollView {

    /**
     * Linear-interpolated Scroller whose offsets computeScroll copies into the scroll position
     * each frame.
     */
    private Scroller scroller;

    /**
     * Distance of one animation run, set to the screen width in pixels.
     */
    private int scrollDistance;

    ScrollEndListener scrollEndListener;

    public interface ScrollEndListener {
        void onScrollEnd();
    }

    public AnimatHoriScrollView(Context context) {
        super(context);
        initView(context);
    }

    public AnimatHoriScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressLint("NewApi")
    public AnimatHoriScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @SuppressLint("NewApi")
    public AnimatHoriScrollView(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        scrollDistance = ScreenUtils2.getScreenWidth(context);

        // 匀速滚动
        scroller = new Scroller(context, new LinearInterpolator());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so move events are never taken away from the children.
        return false;
    }

    public void startScrollAnimation(ScrollEndListener scrollEndListener){

        // The listener is replaced on every call, so only the latest caller is notified when the
        // run ends.
        this.scrollEndListener = scrollEndListener;

        // 设置开始位置 、滚动的距离、滚动完成所需要的时间
        scroller.startScroll(getScrollX(), 0, scrollDistance, 0, 600);

        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // Returns true while the animation runs and on its final frame, so the finished branch
        // below runs once per animation.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());

            postInvalidate();

            if(scroller.isFinished()){
                // 动画结束之后需要切换之前的视图。
                final LinearLayout linearLayout = ((LinearLayout)getChildAt(0));
                final View topViewInList = linearLayout.getChildAt(0);
                linearLayout.removeViewAt(0);
                // Removing the leading view shifts the remaining ones left by its width, so
                // subtracting that width keeps the visible content still; e.g. scrollX 1080 with a
                // 1080-wide item becomes 0.
                scrollTo(getScrollX() - topViewInList.getWidth(), 0);

                // Re-adding the view and notifying the listener are posted to run later instead of
                // inside computeScroll.
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        // 将移除的视图放回末尾
                        linearLayout.addView(topViewInList);
                        if (scrollEndListener != null) {
                            scrollEndListener.onScrollEnd();
                        }
                    }
                });
            }
        }
    }
}

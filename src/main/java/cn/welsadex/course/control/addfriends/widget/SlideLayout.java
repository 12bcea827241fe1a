/*
 * Stacks three inflated recommendation rows vertically and plays a staggered left-slide across
 * them. startSlideAnimation starts each row's AnimatHoriScrollView 0, 200 and 400 ms apart and
 * hands the caller's listener only to the last row. onInterceptTouchEvent watches for a leftward
 * horizontal swipe, sets isOnSliding and tells the SlideStartListener; while that flag is set
 * every touch is swallowed. The flag is cleared only through setIsOnSliding, so the owner must
 * reset it when the animation ends.
 */
package cn.welsadex.course.control.addfriends.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import cn.welsadex.course.R;

/**
 * 可实现左滑动画的LinearLayout, 里面装了三个AnimatHoriScrollView
 */

public class SlideLayout extends LinearLayout {

    /**
     * Set when a swipe starts the slide and cleared only by setIsOnSliding; while true,
     * onInterceptTouchEvent and onTouchEvent consume every event.
     */
    private boolean isOnSliding = false;

    private int touchSlop;
    private boolean isSwiping = false;
    /**
     * Down position used as the reference point for swipe detection in onInterceptTouchEvent.
     */
    private int lastX;
    private int lastY;
    private SlideStartListener slideStartListener;

    public interface SlideStartListener {
        void onSlideStart();
    }

    public SlideLayout(Context context) {
        super(context);
        initView(context);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressLint("NewApi")
    public SlideLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @SuppressLint("NewApi")
    public SlideLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        setOrientation(LinearLayout.VERTICAL);

        // The inflated layout's root must be an AnimatHoriScrollView, because startSlideAnimation
        // casts each of these three children to it.
        for (int i = 0; i < 3; ++i) {
            addView(LayoutInflater.from(context).inflate(R.layout.view_item_recommend_friends, this, false));

        }

    }

    public void startSlideAnimation(final AnimatHoriScrollView.ScrollEndListener scrollEndListener) {

        final AnimatHoriScrollView[] childViews = new AnimatHoriScrollView[3];

        for (int i = 0; i < childViews.length; ++i) {
            childViews[i] = (AnimatHoriScrollView) getChildAt(i);

        }

        // With the 200 ms stagger and 600 ms scroll the rows finish in order, the last about 1000
        // ms after this call, so only that row receives the caller's listener.
        childViews[0].startScrollAnimation(null);

        childViews[1].postDelayed(new Runnable() {
                @Override
                public void run() {
                    childViews[1].startScrollAnimation(null);
                }
            }, 200);

        childViews[2].postDelayed(new Runnable() {
                @Override
                public void run() {
                    childViews[2].startScrollAnimation(scrollEndListener);
                }
            }, 400);

    }

    public boolean getIsOnSliding() {
        return isOnSliding;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // 不响应动画结束前能够执行别的地方, 防止在动画执行前重复执行
        boolean result;
        if (isOnSliding) {
            result = true;
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isSwiping = false;
                    lastX = (int) ev.getX();
                    lastY = (int) ev.getY();
                    break;

                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    // A swipe means the finger moved left from the down point by more than
                    // touchSlop while staying within touchSlop vertically; e.g. slop 24, down at x
                    // 300, move to x 270 with 10 px vertical drift counts.
                    isSwiping = lastX - ev.getX() > touchSlop && Math.abs(ev.getY() - lastY) < touchSlop;
                    break;
                default:
                    break;
            }


            if (isSwiping) {
                // isOnSliding is set only when a listener is registered; without one a swipe is
                // intercepted but further touches are not locked.
                if (!isOnSliding && slideStartListener != null) {
                    isOnSliding = true;
                    slideStartListener.onSlideStart();
                }

                result = true;
            } else {
                result = super.onInterceptTouchEvent(ev);
            }

        }

        return result;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true keeps the gesture delivered to this layout while a slide runs.
        if (isOnSliding) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setSlideListener(SlideStartListener slideStartListener) {
        this.slideStartListener = slideStartListener;
    }

    public void setIsOnSliding(boolean isOnSliding) {
        this.isOnSliding = isOnSliding;
    }
}

/*
 * Makes a pager whose height is set from its measured width and which decides, on each touch,
 * whether its parent may take over the gesture. Every touch event goes first to a GestureDetector,
 * which reports single taps to a tap listener along with the current page; the other gesture
 * callbacks do nothing. Horizontal movement, ties and multi-finger touches keep the parent from
 * intercepting, while mostly vertical movement hands the gesture back. Scrolling can be switched
 * off, and then touches skip the direction tracking. Plain click listeners are refused in favour
 * of the tap listener.
 */
package cn.welsadex.course.common.widget.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.welsadex.course.common.widget.cover.AspectRatio;
import cn.welsadex.course.common.widget.viewpager.base.BaseViewPager;

/**
 * viewPager的高度根据宽度计算
 */
public class GestureViewPager extends BaseViewPager implements GestureDetector.OnGestureListener {

    private OnViewPagerTapListener tapListener;
    /**
     * Reference point for the next move's distance, reset on down and whenever horizontal movement
     * wins.
     */
    private float startX;
    private float startY;
    /**
     * Running sums of per-move distances since the last down, compared to pick the gesture's
     * direction.
     */
    private float totalDx;
    private float totalDy;
    /**
     * Remembers whether the parent was last told not to intercept, so a cancel can release it.
     */
    private boolean disallowIntercept = true;
    private boolean scrollEnabled = true;
    private GestureDetector gestureDetector;

    public GestureViewPager(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, this);
    }

    public GestureViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, this);
    }

    /**
     * 根据宽度计算出来的高
     */
    protected int makeExactSpec(int originalSpec) {
        // The width size from the spec goes through AspectRatio.scaleByHalf, and the result
        // becomes an exact height, so the pager's content cannot change its height.
        int height = AspectRatio.scaleByHalf(MeasureSpec.getSize(originalSpec));
        return MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    // GestureDetector#OnGestureListener --------

    @Override
    public boolean onDown(MotionEvent e) {
        // Ignore. Nothing to do here.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        // Ignore.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Ignore.
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is derived from the width spec.
        super.onMeasure(widthMeasureSpec, makeExactSpec(widthMeasureSpec));
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // Ignore.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // Ignore. Nothing to do here.
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Inform the listener of the tapped page
        if (tapListener != null) {
            tapListener.onItemTap(getCurrentItem());
        }
        // onTouchEvent ignores the detector's result, so returning true here does not stop the
        // pager's own touch handling.
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Note: ALWAYS call through to the detector to update its state.
        getGestureDetector().onTouchEvent(ev);
        if (!scrollEnabled) {// 不允许滑动时直接交给父类处理
            return super.onTouchEvent(ev);
        }
        // Raw screen coordinates keep the distances independent of where this view sits on screen.
        float currentX = ev.getRawX();
        float currentY = ev.getRawY();
        float dx;
        float dy;

        switch (MotionEventCompat.getActionMasked(ev)) {
            // A down clears the totals and sets the reference point, then falls through so the
            // first decision is made at once: with zero distances the totals tie and the parent is
            // blocked.
            case MotionEvent.ACTION_DOWN:
                totalDx = 0;
                totalDy = 0;
                startX = currentX;
                startY = currentY;
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Distances are measured from the last reference point. For example, a down at
                // (100,100) then a move to (110,103) adds 10 and 3, so horizontal wins and the
                // point moves to (110,103). A move to (112,120) then gives totals 12 and 20, so
                // the parent may intercept and the point stays at (110,103).
                dx = Math.abs(currentX - startX);
                dy = Math.abs(currentY - startY);
                totalDx += dx;
                totalDy += dy;

                // The 1e-5 check treats nearly equal float totals as a tie, and a tie counts as
                // horizontal.
                if (totalDx > totalDy || Math.abs(totalDx - totalDy) < 1e-5F || ev.getPointerCount() >= 2) {// 水平滑动占优或多指时，阻止父控件拦截
                    disallowIntercept = true;
                    startX = currentX;
                    startY = currentY;
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {// 交给父控件处理
                    disallowIntercept = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            // On cancel, the parent is released only if it was last blocked.
            case MotionEvent.ACTION_CANCEL:
                if (disallowIntercept) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        // Every path ends in the base pager's handling, so the direction tracking only steers the
        // parent and never consumes events itself.
        return super.onTouchEvent(ev);
    }


    /**
     * 设置该viewPager是否允许滑动，false表示viewpager不允许滑动
     */
    public void setCanScroll(Boolean canScroll) {
        // Takes a boxed Boolean, so passing null throws a NullPointerException when it is unboxed.
        scrollEnabled = canScroll;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Taps are reported through the gesture detector instead, via the listener stored by
        // setViewPagerOnClickListener.
        throw new IllegalArgumentException(" please use setViewPagerOnClickListener");
    }

    public void setViewPagerOnClickListener(OnViewPagerTapListener tapListener) {
        this.tapListener = tapListener;
    }

    /**
     * Receives the index of the page shown when a single tap ends.
     */
    public interface OnViewPagerTapListener {
        void onItemTap(int position);
    }
}

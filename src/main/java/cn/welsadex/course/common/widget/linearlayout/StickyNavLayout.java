package cn.welsadex.course.common.widget.linearlayout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import cn.welsadex.course.R;

/**
 * A vertical layout of a top view, a navigation bar (the indicator) and a ViewPager. Dragging up
 * first scrolls the top view away until the bar sticks at the top; after that the list inside the
 * current page (id id_stickynavlayout_innerscrollview) scrolls. Dragging down brings the top view
 * back once that list is at its start.
 */
public class StickyNavLayout extends LinearLayout {

    public interface TopViewStateListener {
        /** The top view is fully shown again. */
        void onTopViewExpanded();

        /** The layout scrolled to scrollY (0 = top view fully shown). */
        void onTopViewScrolled(int scrollY);
    }

    private View topView;
    private View navView;
    private View viewPager;
    private int topViewHeight;

    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private float lastY;
    private float lastDispatchY;
    private boolean dragging;

    private StickyNavListener stickyNavListener;
    private TopViewStateListener topViewStateListener;

    public StickyNavLayout(Context context) {
        this(context, null);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setStickyNavListener(StickyNavListener listener) {
        stickyNavListener = listener;
    }

    public void setTopViewStateListener(TopViewStateListener listener) {
        topViewStateListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topView = findViewById(R.id.id_stickynavlayout_topview);
        navView = findViewById(R.id.id_stickynavlayout_indicator);
        viewPager = findViewById(R.id.id_stickynavlayout_viewpager);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // the pager fills what the bar leaves once the top view has scrolled away
        if (viewPager != null && navView != null) {
            ViewGroup.LayoutParams params = viewPager.getLayoutParams();
            int height = getMeasuredHeight() - navView.getMeasuredHeight();
            if (params.height != height) {
                params.height = height;
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTopViewHeight();
    }

    /**
     * Takes the top view's height again after its content changed.
     */
    public void updateTopViewHeight() {
        if (topView != null) {
            topViewHeight = topView.getMeasuredHeight();
        }
        if (getScrollY() > topViewHeight) {
            scrollTo(0, topViewHeight);
        }
    }

    /** The top view's top padding, the part of it that sits under a title bar. */
    public int getTopPadding() {
        return topView == null ? 0 : topView.getPaddingTop();
    }

    private boolean isTopHidden() {
        return getScrollY() >= topViewHeight;
    }

    private View getInnerScrollView() {
        if (!(viewPager instanceof ViewPager)) {
            return null;
        }
        ViewPager pager = (ViewPager) viewPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return page.findViewById(R.id.id_stickynavlayout_innerscrollview);
            }
        }
        return null;
    }

    private boolean isInnerAtTop() {
        View inner = getInnerScrollView();
        return inner == null || !inner.canScrollVertically(-1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastDispatchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastDispatchY;
                if (Math.abs(dy) > touchSlop) {
                    if (stickyNavListener != null) {
                        if (dy < 0) {
                            stickyNavListener.onScrollUp();
                        } else {
                            stickyNavListener.onScrollDown();
                        }
                    }
                    lastDispatchY = y;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                dragging = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastY;
                if (Math.abs(dy) > touchSlop) {
                    // up while the top view still shows, or down while it is (partly) hidden and
                    // the inner list is at its start
                    if ((dy < 0 && !isTopHidden()) || (dy > 0 && getScrollY() > 0 && isInnerAtTop())) {
                        dragging = true;
                        lastY = y;
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    scrollBy(0, (int) -dy);
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocityY = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocityY) > minFlingVelocity) {
                    fling(-velocityY);
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void fling(int velocityY) {
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, topViewHeight);
        invalidate();
    }

    /**
     * Scrolls within 0..top view height and tells the listener.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (y < 0) {
            y = 0;
        }
        if (y > topViewHeight) {
            y = topViewHeight;
        }
        if (y != getScrollY()) {
            super.scrollTo(x, y);
            if (topViewStateListener != null) {
                topViewStateListener.onTopViewScrolled(y);
                if (y == 0) {
                    topViewStateListener.onTopViewExpanded();
                }
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }
}

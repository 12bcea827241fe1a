/*
 * Turns touch input into vertical scroll distances for a ScrollListener. handleTouchEvent reports
 * drags directly from ACTION_MOVE and passes every event to a GestureDetector, whose fling starts
 * a Scroller animation. A Handler then polls that Scroller by re-posting its own message, turning
 * each change in position into onScrolled. A scrollMessage chain ends in finishScroll, which calls
 * onScrollFinished and starts a finishMessage chain; that chain ends in notifyScrollEnd. The
 * scrolling flag makes onScrollStarted and onScrollEnded fire once per run.
 */
package cn.welsadex.course.common.widget.wheelscroller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class WheelScroller {

    public interface ScrollListener {

        void onScrolled(int distance);

        void onScrollStarted();

        void onScrollEnded();

        void onScrollFinished();
    }

    /**
     * The message code marks which chain is running, and so decides what happens when the scroller
     * finishes: scrollMessage leads to finishScroll, and finishMessage leads to notifyScrollEnd.
     */
    private final int scrollMessage = 0;
    private final int finishMessage = 1;
    private GestureDetector gestureDetector;
    private Context context;
    // Scroll callbacks
    private ScrollListener listener;
    // Scrolling animation
    private Scroller scroller;
    // Scrolling flag
    private boolean scrolling;
    // Last scroll position
    private int lastY;
    // Touch position
    private float lastTouchY;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The fling starts from 0 with bounds of nearly the whole int range, so it is never
            // clamped. Velocity is negated so the deltas follow the finger: an upward swipe has
            // negative velocityY, so Y grows, and lastY - newY comes out negative, just as an
            // upward drag does.
            lastY = 0;
            scroller.fling(0, lastY, 0, (int) -velocityY, 0, 0, -2147483647, Integer.MAX_VALUE);
            scheduleMessage(scrollMessage);
            return true;
        }

        // Drags are already reported from ACTION_MOVE in handleTouchEvent, so this only claims the
        // event.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }
    };
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            scroller.computeScrollOffset();
            int newY = scroller.getCurrY();
            // The delta is the previous position minus the current one: lastY 10 and newY 25 give
            // -15.
            int delta = lastY - newY;
            lastY = newY;

            if (delta != 0)
                listener.onScrolled(delta);

            // Within 1 px of the target counts as done; forceFinished makes isFinished true, so
            // the chain stops.
            if (Math.abs(newY - scroller.getFinalY()) < 1) {
                newY = scroller.getFinalY();
                scroller.forceFinished(true);
            }

            // Each message handles one step and re-posts the same code until the scroller
            // finishes.
            if (!scroller.isFinished()) {
                handler.sendEmptyMessage(msg.what);
            } else if (msg.what == scrollMessage)
                finishScroll();
            else
                notifyScrollEnd();

        }
    };

    public WheelScroller(Context context, ScrollListener listener) {
        this.gestureDetector = new GestureDetector(context, this.gestureListener);
        // With long press off, a held finger does not trigger long-press detection.
        this.gestureDetector.setIsLongpressEnabled(false);
        this.scroller = new Scroller(context);
        this.listener = listener;
        this.context = context;
    }

    private void scheduleMessage(int message) {
        // Clearing pending messages first keeps a single polling chain running.
        cancelMessages();
        this.handler.sendEmptyMessage(message);
    }

    private void cancelMessages() {
        this.handler.removeMessages(scrollMessage);
        this.handler.removeMessages(finishMessage);
    }

    /**
     * Order matters. If onScrollFinished starts a new scroll, scheduling finishMessage cancels
     * that scroll's scrollMessage. The new motion then runs under finishMessage and ends with
     * onScrollEnded, not with another onScrollFinished.
     */
    private void finishScroll() {
        this.listener.onScrollFinished();
        scheduleMessage(finishMessage);
    }

    private void notifyScrollStart() {
        if (!this.scrolling) {
            this.scrolling = true;
            this.listener.onScrollStarted();
        }
    }

    public void stopScrolling() {
        // A pending message will then find the scroller finished and close the run.
        this.scroller.forceFinished(true);
    }

    /**
     * Scrolls vertically by distance pixels over time ms, or 400 ms when time is 0. It
     * always starts from 0, abandoning any motion in progress.
     */
    public void scroll(int distance, int time) {
        this.scroller.forceFinished(true);
        this.lastY = 0;
        int duration;
        if (time != 0)
            duration = time;
        else
            duration = 400;
        this.scroller.startScroll(0, 0, 0, distance, duration);
        scheduleMessage(scrollMessage);
        notifyScrollStart();
    }

    public void setInterpolator(Interpolator interpolator) {
        this.scroller.forceFinished(true);
        // Replacing the scroller drops any motion in progress.
        this.scroller = new Scroller(context, interpolator);
    }

    public boolean handleTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // A touch halts any animation and polling so the finger takes over; the scrolling flag
            // stays set.
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                scroller.forceFinished(true);
                cancelMessages();
                break;
            case MotionEvent.ACTION_MOVE:
                // lastTouchY moves only when the whole-pixel change is non-zero, so small moves
                // add up: 0.6 px and then another 0.6 px give 1.
                int i = (int) (event.getY() - lastTouchY);
                if (i != 0) {
                    notifyScrollStart();
                    listener.onScrolled(i);
                    lastTouchY = event.getY();
                }
                break;
            default:
                break;
        }

        // On ACTION_UP without a fling, the run is finished here; a detected fling instead goes on
        // through its scrollMessage chain.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP)
            finishScroll();
        return true;
    }

    void notifyScrollEnd() {
        if (scrolling) {
            listener.onScrollEnded();
            scrolling = false;
        }
    }
}

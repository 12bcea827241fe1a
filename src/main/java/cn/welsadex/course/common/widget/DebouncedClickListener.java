package cn.welsadex.course.common.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores a click coming within MIN_CLICK_INTERVAL ms of the one it last let
 * through, so a double tap does not open a screen or send a request twice.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    static final long MIN_CLICK_INTERVAL = 500;

    private long lastClickTime = -MIN_CLICK_INTERVAL;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }

    /**
     * Wraps a plain listener so it gets the debounced clicks only.
     */
    public static View.OnClickListener wrapListener(final View.OnClickListener listener) {
        return new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                listener.onClick(v);
            }
        };
    }
}

/*
 * Callback interfaces that a WheelView reports to: scrolling started and finished, the item it
 * changed to, and a value moving from old to new.
 */
package cn.welsadex.course.common.widget.wheelscroller;

public class WheelListeners {
    public interface ScrollingListener {
        void onScrollingStarted(WheelView wheel);

        void onScrollingFinished(WheelView wheel);
    }

    public interface ItemChangedListener {
        void onItemChanged(WheelView wheel, int paramInt);
    }

    public interface ValueChangedListener {
        void onValueChanged(WheelView wheel, int oldValue, int newValue);
    }
}

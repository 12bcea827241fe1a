package cn.welsadex.course.common.widget.wheelscroller;

/**
 * Callbacks a WheelView raises when scrolling starts or finishes, an item changes, or a value
 * changes.
 */
public class WheelListeners {
    public interface ScrollingListener {
        void onScrollingStarted(WheelView paramWheelView);

        void onScrollingFinished(WheelView paramWheelView);
    }

    public interface ItemChangedListener {
        void onItemChanged(WheelView paramWheelView, int paramInt);
    }

    public interface ValueChangedListener {
        void onValueChanged(WheelView paramWheelView, int paramInt1, int paramInt2);
    }
}

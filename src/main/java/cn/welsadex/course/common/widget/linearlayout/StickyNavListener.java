package cn.welsadex.course.common.widget.linearlayout;

/**
 * Direction of the finger over a StickyNavLayout: up pushes the content up, down pulls it back.
 */
public interface StickyNavListener {
    void onScrollUp();

    void onScrollDown();
}

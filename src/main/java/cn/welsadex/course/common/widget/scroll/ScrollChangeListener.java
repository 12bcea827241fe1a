package cn.welsadex.course.common.widget.scroll;

import android.view.View;

/**
 * Between a screen with a header that scrolls away and its pages: a page reports the scrolling of
 * its list (view) at its pager position, and the screen tells a page that comes into view the
 * header's visible bottom and translation.
 */
public interface ScrollChangeListener {
    void onScrollChanged(View view, int position);

    void onHeaderOffsetChanged(int headerBottom, int headerTranslation);
}

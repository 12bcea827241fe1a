package cn.welsadex.course.common.widget.header;

import android.view.View;

/**
 * Between a screen with a header that scrolls away and the pages under it: a page reports its
 * scrolling, and the screen tells a page where the header stands when it comes into view.
 */
public interface HeaderOffsetListener {
    void onScroll(View view, int position);

    void setHeaderOffset(int offset, int headerTranslation);
}

package cn.welsadex.course.common.widget.scroll;

import cn.welsadex.course.common.fragment.BaseFragment;

/**
 * A pager page under a scrolling header. It reports its scrolling to the listener the screen
 * sets, and takes the header offset the screen passes when the page is selected.
 */
public abstract class ScrollFragment extends BaseFragment implements ScrollChangeListener {

    protected ScrollChangeListener scrollChangeListener;

    public void setScrollChangeListener(ScrollChangeListener listener) {
        scrollChangeListener = listener;
    }
}

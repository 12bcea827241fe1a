package cn.welsadex.course.common.widget.listview;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

/**
 * List adapter that is also the list's scroll listener. While the list scrolls, rows may bind
 * cheaply (isScrolling() is true); when scrolling stops, onScrollIdle is called for every visible
 * row of this adapter so it can load what it skipped, e.g. images.
 */
public abstract class BaseListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    private AbsListView.OnScrollListener extraScrollListener;
    private boolean scrolling;

    /** A second listener that gets every scroll event as well. */
    public void setExtraScrollListener(AbsListView.OnScrollListener listener) {
        extraScrollListener = listener;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * Called once a scroll has stopped, for each visible row of this adapter (header and footer
     * rows are skipped). position is the adapter position.
     */
    protected void onScrollIdle(AbsListView listView, View itemView, int position) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        scrolling = scrollState != SCROLL_STATE_IDLE;
        if (scrollState == SCROLL_STATE_IDLE) {
            int headers = headerCount(view);
            int first = view.getFirstVisiblePosition();
            for (int i = 0; i < view.getChildCount(); i++) {
                int position = first + i - headers;
                if (position >= 0 && position < getCount()) {
                    onScrollIdle(view, view.getChildAt(i), position);
                }
            }
        }
        if (extraScrollListener != null) {
            extraScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (extraScrollListener != null) {
            extraScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private static int headerCount(AbsListView view) {
        ListAdapter adapter = view.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            return ((HeaderViewListAdapter) adapter).getHeadersCount();
        }
        return 0;
    }
}

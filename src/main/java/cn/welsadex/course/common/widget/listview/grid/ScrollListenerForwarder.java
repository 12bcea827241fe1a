/*
 * Passes scroll callbacks from the list to the listener stored in owner.scrollListener, if there
 * is one; owner must be set before the forwarder is attached.
 */
package cn.welsadex.course.common.widget.listview.grid;

import android.widget.AbsListView;

class ScrollListenerForwarder implements AbsListView.OnScrollListener
{
    XPinnedHeaderGridListView owner;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if (this.owner.scrollListener != null)
          this.owner.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Any scroll-state change clears needsRestore, even when no listener is set.
        if (this.owner.scrollListener != null)
          this.owner.scrollListener.onScrollStateChanged(view, scrollState);
        // once the user scrolls, a pending position restore no longer applies
        this.owner.needsRestore = false;
    }
}

package cn.welsadex.course.common.widget.recycler.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView adapter whose rows may bind cheaply while the list scrolls (isScrolling()). The listener from
 * getScrollListener() calls onBindItem for every visible row once scrolling stops, so the rows
 * can load what they skipped (e.g. thumbnails).
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean scrolling;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                bindVisibleItems(recyclerView);
            }
        }
    };

    /**
     * Completes the binding of a visible row after scrolling has stopped.
     */
    public abstract void onBindItem(VH holder, int position);

    /** Whether the list this adapter's scroll listener watches is scrolling now. */
    public boolean isScrolling() {
        return scrolling;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @SuppressWarnings("unchecked")
    private void bindVisibleItems(RecyclerView recyclerView) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onBindItem((VH) holder, position);
            }
        }
    }
}

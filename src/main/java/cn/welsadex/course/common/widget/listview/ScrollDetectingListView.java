package cn.welsadex.course.common.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;

/**
 * XListView that can tell how far its content has scrolled, from the heights of the rows it has
 * laid out above the first visible one.
 */
public class ScrollDetectingListView extends XListView {

    private final SparseIntArray rowHeights = new SparseIntArray();

    public ScrollDetectingListView(Context context) {
        super(context);
    }

    public ScrollDetectingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollDetectingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            rowHeights.put(first + i, getChildAt(i).getHeight());
        }
    }

    /**
     * Pixels scrolled from the top: the heights of the rows above the first visible one plus the
     * part of that row above the list's top edge.
     */
    public int getVerticalScrollOffset() {
        View first = getChildAt(0);
        if (first == null) {
            return 0;
        }
        int position = getFirstVisiblePosition();
        int offset = -first.getTop();
        for (int i = 0; i < position; i++) {
            offset += rowHeights.get(i, 0);
        }
        return offset;
    }
}

package cn.welsadex.course.common.widget.listview.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;

/**
 * Pull-to-refresh list whose rows are laid out as grids by GridRowAdapter. The column count is
 * either requested or fitted from the item width; the cell width follows from the list width.
 * A head view set with setHeadView stretches when the list is pulled down at the top, and a
 * release beyond the extra height refreshes.
 */
public class GridListView extends XListView {

    private static final int COLUMN_FIXED = 1;
    private static final int COLUMN_FIT = 0;

    private int columnType = COLUMN_FIXED;
    private int requestedColumns = 1;
    private float requestedItemWidth;
    private int numColumns = 1;
    private float itemWidth;
    private float innerMargin;
    private float rowItemMarginLeft;
    private float rowItemMarginRight;
    private ListAdapter gridAdapter;

    private View headView;
    private int headOriginalHeight;
    private int headExtraHeight;
    private int releaseExtraHeight;

    public GridListView(Context context) {
        super(context);
    }

    public GridListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * An item adapter is shown in rows of getNumColumns() items through a GridRowAdapter; one that is
     * already a GridRowAdapter is used as is.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        gridAdapter = adapter instanceof GridRowAdapter ? adapter : new GridRowAdapter(this, adapter);
        super.setAdapter(gridAdapter);
    }

    /**
     * A positive count fixes the columns; 0 fits as many item widths as the width holds.
     */
    public void setRequestColumns(int columns) {
        if (columns > 0) {
            requestedColumns = columns;
            columnType = COLUMN_FIXED;
        } else if (columns == 0) {
            columnType = COLUMN_FIT;
        }
        recalculate();
    }

    private void recalculate() {
        if (calculateColumns(getWidth()) && gridAdapter != null) {
            // rows built for the old layout are dropped by setting the adapter again
            super.setAdapter(gridAdapter);
        }
    }

    public void setHorizontalSpacing(float spacing) {
        innerMargin = spacing;
        recalculate();
    }

    public void setItemWidth(float width) {
        requestedItemWidth = width;
        recalculate();
    }

    public void setRowItemMarginLeft(float margin) {
        rowItemMarginLeft = margin;
        recalculate();
    }

    public void setRowItemMarginRight(float margin) {
        rowItemMarginRight = margin;
        recalculate();
    }

    public int getNumColumns() {
        return numColumns;
    }

    public float getItemWidth() {
        return itemWidth;
    }

    public float getInnerMargin() {
        return innerMargin;
    }

    public float getRowItemMarginLeft() {
        return rowItemMarginLeft;
    }

    public float getRowItemMarginRight() {
        return rowItemMarginRight;
    }

    /**
     * Computes the columns and cell width for a list width. Returns whether either changed.
     * E.g. width 700, no padding, spacing 50, 3 columns: (700 - 2*50) / 3 = 200 per cell.
     */
    boolean calculateColumns(int width) {
        int space = (int) (width - getPaddingLeft() - getPaddingRight() - rowItemMarginLeft - rowItemMarginRight);
        int columns = numColumns;
        if (columnType == COLUMN_FIXED) {
            columns = requestedColumns;
        } else if (space > 0 && requestedItemWidth > 0) {
            columns = (int) ((space + innerMargin) / (requestedItemWidth + innerMargin));
        }
        // at least one column, so row counts never divide by zero
        columns = Math.max(1, columns);
        float cellWidth = space > 0 ? (space - (columns - 1) * innerMargin) / columns : itemWidth;
        boolean changed = columns != numColumns || cellWidth != itemWidth;
        numColumns = columns;
        itemWidth = cellWidth;
        return changed;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (calculateColumns(w) && gridAdapter != null) {
            // rows built for the old width are dropped by setting the adapter again
            post(new Runnable() {
                @Override
                public void run() {
                    GridListView.super.setAdapter(gridAdapter);
                }
            });
        }
    }

    /**
     * Adds the stretchable head as the first header row.
     */
    public void setHeadView(View view) {
        headView = view;
        addHeaderView(view);
    }

    /** Extra stretch of the head beyond which a release refreshes. */
    public void setReleaseExtraHeight(int height) {
        releaseExtraHeight = height;
    }

    @Override
    protected int getPullHeight() {
        return headView == null ? super.getPullHeight() : headExtraHeight;
    }

    @Override
    protected void setPullHeight(int height) {
        if (headView == null) {
            super.setPullHeight(height);
            return;
        }
        if (headOriginalHeight <= 0) {
            headOriginalHeight = headView.getHeight();
        }
        headExtraHeight = Math.max(0, height);
        ViewGroup.LayoutParams lp = headView.getLayoutParams();
        if (lp != null && headOriginalHeight > 0) {
            lp.height = headOriginalHeight + headExtraHeight;
            headView.setLayoutParams(lp);
        }
    }

    @Override
    protected int getRefreshHeight() {
        return headView == null ? super.getRefreshHeight() : 0;
    }

    @Override
    protected int getReleaseHeight() {
        return headView == null ? super.getReleaseHeight() : releaseExtraHeight;
    }
}

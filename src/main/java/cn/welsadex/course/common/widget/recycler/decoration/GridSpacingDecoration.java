package cn.welsadex.course.common.widget.recycler.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing for a grid of fixed-width cells (the right padding is what itemWidth leaves over). Column c starts at paddingLeft + c * (itemWidth +
 * horizontalSpacing) however wide the layout manager makes each span (totalWidth / spanCount).
 * The first row gets paddingTop above it, the last paddingBottom below it, and the other rows
 * verticalSpacing above them.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int paddingLeft;
    private final int paddingTop;
    private final int paddingBottom;
    private final int verticalSpacing;
    private final int horizontalSpacing;
    private final int spanCount;
    private final int itemWidth;
    private final int totalWidth;

    public GridSpacingDecoration(int paddingLeft, int paddingRight, int paddingTop, int paddingBottom,
            int verticalSpacing, int horizontalSpacing, int spanCount, int itemWidth, int totalWidth) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
        this.spanCount = spanCount;
        this.itemWidth = itemWidth;
        this.totalWidth = totalWidth;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        getOffsets(outRect, position, state.getItemCount());
    }

    /**
     * The offsets of the cell at position in a grid of count cells.
     */
    void getOffsets(Rect outRect, int position, int count) {
        int column = position % spanCount;
        int spanWidth = totalWidth / spanCount;
        outRect.left = paddingLeft + column * (itemWidth + horizontalSpacing) - column * spanWidth;
        outRect.right = spanWidth - itemWidth - outRect.left;
        int row = position / spanCount;
        int lastRow = (count - 1) / spanCount;
        outRect.top = row == 0 ? paddingTop : verticalSpacing;
        outRect.bottom = row == lastRow ? paddingBottom : 0;
    }
}

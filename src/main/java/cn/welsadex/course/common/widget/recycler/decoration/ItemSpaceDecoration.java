package cn.welsadex.course.common.widget.recycler.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing for a horizontal row: the first item gets left padding, the last right padding, and
 * every other item starts space px after the one before it.
 */
public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {

    private final int paddingLeft;
    private final int paddingRight;
    private final int space;

    public ItemSpaceDecoration(int paddingLeft, int paddingRight, int space) {
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        outRect.left = position == 0 ? paddingLeft : space;
        outRect.right = position == count - 1 ? paddingRight : 0;
    }
}

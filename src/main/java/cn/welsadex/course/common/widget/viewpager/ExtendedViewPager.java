/*
 * Lets a ViewPager leave horizontal drags to children that can use them. ViewPager asks canScroll
 * whether a child under the touch can scroll by the drag distance. This override answers for
 * zoomable image views and player holders, and defers to the default check, which walks nested
 * child views, for everything else.
 */
package cn.welsadex.course.common.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import cn.welsadex.course.common.widget.imageview.TouchImageView;
import cn.welsadex.course.control.player.PlayerHolderLayout;

public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lets a zoomed TouchImageView or a PlayerHolderLayout decide whether the child can scroll.
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // A true answer stops the pager from starting a page swipe; the image view is asked with
        // the drag distance negated.
        if (v instanceof TouchImageView) {
            return ((TouchImageView) v).canPanHorizontally(-dx);

        } else if (v instanceof PlayerHolderLayout) {
            // While the tip overlay is hidden the player claims the drag, so the pager does not
            // change page.
            return ((PlayerHolderLayout) v).isTipOverlayHidden();

        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }

}

package cn.welsadex.course.common.widget.recycler.drag;

import android.graphics.Point;
import android.view.View;

/**
 * Drag shadow of an item view, held at the point where the finger touched it.
 */
public class ItemDragShadowBuilder extends View.DragShadowBuilder {

    private final Point touchPoint;

    public ItemDragShadowBuilder(View view, Point touchPoint) {
        super(view);
        this.touchPoint = touchPoint;
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        View view = getView();
        outShadowSize.set(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
        outShadowTouchPoint.set(touchPoint.x, touchPoint.y);
    }
}

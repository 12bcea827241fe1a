package cn.welsadex.course.control.publish.editor;

import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import cn.welsadex.course.common.widget.recycler.drag.BaseRecyclerAdapter;

/**
 * A cell that can be dragged within its BaseRecyclerAdapter. It remembers where the finger last
 * touched it, so the drag shadow is held at that point.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    private final BaseRecyclerAdapter adapter;
    private final Point touchPoint = new Point();

    public BaseViewHolder(BaseRecyclerAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchPoint.set((int) event.getX(), (int) event.getY());
                return false;
            }
        });
    }

    public abstract View.DragShadowBuilder createDragShadowBuilder(View itemView, Point touchPoint);

    /**
     * Starts dragging this cell; false if the drag did not start.
     */
    public boolean startDrag() {
        return adapter.startDrag(this, createDragShadowBuilder(itemView, touchPoint));
    }
}

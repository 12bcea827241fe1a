package cn.welsadex.course.common.widget.recycler.drag;

import android.content.ClipData;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;

/**
 * RecyclerView adapter whose items can be dragged to a new place. A drag is started with
 * startDrag; while it moves over another item, moveItem(from, to) reorders the data. The dragged
 * item is known by its stable id (getItemId), which the subclass maps back with
 * getPositionForId.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RecyclerView recyclerView;
    private long draggingItemId = RecyclerView.NO_ID;

    public BaseRecyclerAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        setHasStableIds(true);
        recyclerView.setOnDragListener(new DragListener());
    }

    /**
     * Moves the item at fromPosition to toPosition in the data. Returns whether it moved.
     */
    public abstract boolean moveItem(int fromPosition, int toPosition);

    /**
     * The position of the item with this id, or -1.
     */
    public abstract int getPositionForId(long id);

    @Override
    public abstract long getItemId(int position);

    /** The id of the item being dragged, or RecyclerView.NO_ID. */
    public long getDraggingItemId() {
        return draggingItemId;
    }

    /**
     * Starts dragging the holder's item with the given shadow. Returns false if the drag did not
     * start.
     */
    @SuppressWarnings("deprecation")
    public boolean startDrag(RecyclerView.ViewHolder holder, View.DragShadowBuilder shadowBuilder) {
        long id = holder.getItemId();
        boolean started = holder.itemView.startDrag(ClipData.newPlainText("", ""), shadowBuilder, id, 0);
        if (started) {
            draggingItemId = id;
            notifyItemChanged(holder.getAdapterPosition());
        }
        return started;
    }

    private void onDragMoved(float x, float y) {
        View target = recyclerView.findChildViewUnder(x, y);
        if (target == null) {
            return;
        }
        int toPosition = recyclerView.getChildAdapterPosition(target);
        int fromPosition = getPositionForId(draggingItemId);
        if (toPosition == RecyclerView.NO_POSITION || fromPosition < 0 || fromPosition == toPosition) {
            return;
        }
        if (moveItem(fromPosition, toPosition)) {
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    private void onDragEnded() {
        if (draggingItemId != RecyclerView.NO_ID) {
            draggingItemId = RecyclerView.NO_ID;
            // rebinds every cell so the dragged one shows again and the order numbers refresh
            notifyDataSetChanged();
        }
    }

    private class DragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    return draggingItemId != RecyclerView.NO_ID;
                case DragEvent.ACTION_DRAG_LOCATION:
                    onDragMoved(event.getX(), event.getY());
                    return true;
                case DragEvent.ACTION_DROP:
                case DragEvent.ACTION_DRAG_ENDED:
                    onDragEnded();
                    return true;
                default:
                    return true;
            }
        }
    }
}

package cn.welsadex.course.common.widget.drag;

/**
 * Marks an item that contains a drag view.
 */
public interface DragItem {
}

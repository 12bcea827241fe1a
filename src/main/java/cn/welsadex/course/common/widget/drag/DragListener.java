package cn.welsadex.course.common.widget.drag;

/**
 * Drag Listener
 */
public interface DragListener {
	/**
	 * when drag start, do operations which you want to do on drag start tag.
	 */
	void onDragStart(DragItem dragView);

	/**
	 * do operations which on you want to do on drag.
	 */
	void onDragProgress(DragItem dragView, int progress, boolean fromUser, boolean isStart);

	/**
	 * Set list items scroll direction according to drag view. UP/DOWN/STOP
	 */
	void onDragDirection(DragItem dragView, ScrollDirection direction);

}

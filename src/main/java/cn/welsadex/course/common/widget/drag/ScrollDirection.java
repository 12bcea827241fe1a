package cn.welsadex.course.common.widget.drag;

// 用来标记listview滚动的方向: 向上, 向下或不滚动
public enum ScrollDirection {

	/**
	 * Sent through DragListener.onDragDirection. STOP means the list should not scroll.
	 */
	STOP, UP, DOWN
}

package cn.welsadex.course.common.widget.menu;

/**
 * Both menu adapters close their window before this is called. position is the adapter row index.
 */
public interface ItemClickListener{
	/**
	 * 列表项被点击时的处理
	 * @param position 列表项位置
	 */
	void onClick(int position);
}

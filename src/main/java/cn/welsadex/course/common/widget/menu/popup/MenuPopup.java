/*
 * Shows the menu list in a PopupWindow dropped below an anchor view. Each row is drawn and clicked
 * through PopupListAdapter. The window wraps its content until create sets its width. The window
 * is focusable and touchable outside, and the adapter dismisses it when an enabled item is chosen.
 */
package cn.welsadex.course.common.widget.menu.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.listview.MaxHeightListView;
import cn.welsadex.course.common.widget.menu.ItemClickListener;

/**
 * 选项菜单为弹出窗体
 */
public class MenuPopup {

	private PopupWindow popupWindow;
	private View contentView;
	private MaxHeightListView listView;
	private PopupListAdapter adapter;

	public MenuPopup(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.dialog_popupmenu, null);
		listView = (MaxHeightListView) contentView.findViewById(R.id.listview);
		// The list's maximum height is six item heights plus five divider heights, taken from the
		// popup menu dimensions.
		listView.setMaxHeight(context.getResources().getDimensionPixelSize(R.dimen.popupmenu_item_height) * 6
				+ context.getResources().getDimensionPixelSize(R.dimen.popupmenu_divider_height) * 5);

		// Both sizes start as wrap-content. create replaces the width with windowWidth, in pixels.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transprent));

		adapter = new PopupListAdapter(inflater, popupWindow);
		listView.setAdapter(adapter);
	}

	/**
	 * 创建菜单弹出窗口
	 * @param context Context对象
	 * @param windowWidth 窗口宽度 
	 * @param items 菜单项的值，不得为null
	 * @param enables 分别表示各项是否可用， 为null时所有项均为可用
	 * @param listener 菜单点击监听
	 * @param animresId 动画指定器
	 */
	public static MenuPopup create(Context context, int windowWidth, String[] items,
	        boolean[] enables, ItemClickListener listener, int animresId) {
		MenuPopup dialog = new MenuPopup(context);
		// With null enables, every item stays enabled. Extra entries beyond the item count throw
		// in the adapter.
		if (enables != null) {
			dialog.setItemsAndChecked(items, enables);
		} else {
			dialog.setItems(items);
		}
		dialog.setWidth(windowWidth);
		dialog.setItemClickListener(listener);
		dialog.setAnimationStyle(animresId);
		return dialog;
	}

	/**
	 * 设置弹出窗口宽度
	 */
	public void setWidth(int width) {
		popupWindow.setWidth(width);
	}
	
	public void showAt(View anchor, int xoff, int yoff) {
		// Positions the popup below the anchor, shifted by xoff and yoff pixels.
		popupWindow.showAsDropDown(anchor, xoff, yoff);
	}

	/**
	 * 设置菜单点击监听
	 */
	public void setItemClickListener(ItemClickListener listener) {
		adapter.setItemClickListener(listener);
	}

	/**
	 * 设置菜单项
	 * @param items 菜单项的值，不得为null
	 */
	public void setItems(String[] items) {
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 设置菜单项
	 * @param items 菜单项的值，不得为null
	 * @param enables 分别表示各项是否可用， 为null时所有项均为可用
	 */
	public void setItemsAndChecked(String[] items, boolean[] enables) {
		// setItems resets all flags to enabled, so the loop must run after it.
		adapter.setItems(items);
		if (enables != null) {
			for (int i = 0; i < enables.length; i++) {
				adapter.setItemEnabled(i, enables[i]);
			}
		}
		adapter.notifyDataSetChanged();
	}

	public void setAnimationStyle(int styleId) {
		popupWindow.setAnimationStyle(styleId);
	}
}

/*
 * Same item and disabled-flag model as the dialog adapter, but it dismisses a PopupWindow instead
 * of a dialog. It also gives each row a background chosen by where the row sits in the list. A
 * holder per row view caches the text view and handles clicks. Disabled rows ignore clicks;
 * enabled rows close the popup before calling the listener.
 */
package cn.welsadex.course.common.widget.menu.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.menu.ItemClickListener;

public class PopupListAdapter extends BaseAdapter {

	private ItemClickListener itemClickListener;
	private LayoutInflater inflater;
	private PopupWindow popupWindow;

	private String[] items;
	/**
	 * Parallel to items, with false meaning enabled. It is replaced with a fresh array whenever
	 * setItems runs.
	 */
	private boolean[] disabled;

	public PopupListAdapter(LayoutInflater inflater, PopupWindow popupWindow) {
		this.inflater = inflater;
		this.popupWindow = popupWindow;
	}

	/**
	 * 设置某一项是否可用。
	 */
	public void setItemEnabled(int index, boolean enable) {
		// Requires setItems to have been called with a non-null array and index to be within its
		// length.
		disabled[index] = !enable;
	}

	/**
	 * @param itemClickListener the itemClickListener to set
	 */
	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * @param items the items to set
	 */
	public void setItems(String[] items) {
		this.items = items;
		if (this.items == null) {
			disabled = null;
		} else {
			disabled = new boolean[this.items.length];
		}
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PopupItemHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_popupmenu, parent, false);
			holder = new PopupItemHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.item_popup_text);
			convertView.setOnClickListener(holder);
			convertView.setTag(holder);
		}
		else {
			holder = (PopupItemHolder) convertView.getTag();
		}
		// The position is rebound on each call so a recycled row reports the item it now shows.
		holder.position = position;
		holder.textView.setText(items[position]);
		holder.textView.setEnabled(!disabled[position]);
		// The background is set on every bind because recycled rows keep their old one. With 3
		// items, rows 0, 1 and 2 get top, middle and bottom; with 1 item, the row gets the single
		// background.
		if (1 == getCount()) {
			convertView.setBackgroundResource(R.drawable.selector_bg_popup_single);
		}
		else if (position == 0) {
			convertView.setBackgroundResource(R.drawable.selector_bg_popup_top);
		}
		else if (getCount() - 1 == position) {
			convertView.setBackgroundResource(R.drawable.selector_bg_popup_bottom);
		}
		else {
			convertView.setBackgroundResource(R.drawable.selector_bg_popup_middle);
		}
		return convertView;
	}

	private class PopupItemHolder implements View.OnClickListener {

		TextView textView;
		int position;

		@Override
		public void onClick(View v) {
			if (disabled[position]) {
				return;
			}
			// The popup is dismissed before the listener is notified.
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			if (itemClickListener != null) {
				itemClickListener.onClick(position);
			}
		}
	}
}

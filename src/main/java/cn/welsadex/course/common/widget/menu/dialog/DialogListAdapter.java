/*
 * Backs a dialog menu list with an array of strings and a parallel array of disabled flags. Each
 * row view carries one holder that both caches the text view and handles the row's click. A click
 * on an enabled row dismisses the dialog first, then reports the position to the listener.
 * setItems must come before setItemEnabled, because it reallocates the flags.
 */
package cn.welsadex.course.common.widget.menu.dialog;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.menu.ItemClickListener;

public class DialogListAdapter extends BaseAdapter {

	private ItemClickListener itemClickListener;
	private LayoutInflater inflater;
	private Dialog dialog;

	private String[] items;
	/**
	 * Has the same length as items and is reallocated on each setItems. A false entry means the
	 * item is enabled.
	 */
	private boolean[] disabled;

	public DialogListAdapter(LayoutInflater inflater, Dialog dialog) {
		this.inflater = inflater;
		this.dialog = dialog;
	}

	/**
	 * 设置某一项是否可用。
	 */
	public void setItemEnabled(int index, boolean enable) {
		// Throws if setItems was never called with a non-null array, or if index is outside the
		// items array.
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
			// A new boolean array starts all false, so every item starts enabled.
			disabled = new boolean[this.items.length];
		}
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the item string.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DialogItemHolder holder = null;
		// A holder is created once per inflated row and attached as both tag and click listener.
		// Recycled rows therefore reuse it.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_popupdialog, parent, false);
			holder = new DialogItemHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.item_popup_text);
			convertView.setOnClickListener(holder);
			convertView.setTag(holder);
		}
		else {
			holder = (DialogItemHolder) convertView.getTag();
		}
		// Rebinding the position on each call makes a recycled row report the item it currently
		// shows.
		holder.position = position;
		holder.textView.setText(items[position]);
		// This only changes how the text looks. The click guard in the holder is what actually
		// blocks the action.
		holder.textView.setEnabled(!disabled[position]);
		return convertView;
	}

	private class DialogItemHolder implements View.OnClickListener {

		TextView textView;
		int position;

		@Override
		public void onClick(View v) {
			if (disabled[position]) {
				return;
			}
			// The dialog is dismissed before the listener runs.
			if (dialog != null) {
				dialog.dismiss();
			}
			if (itemClickListener != null) {
				itemClickListener.onClick(position);
			}
		}
	}

}

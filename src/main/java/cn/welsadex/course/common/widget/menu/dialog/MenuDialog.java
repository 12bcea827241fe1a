/*
 * Builds a bottom-anchored, full-width dialog that lists menu items through DialogListAdapter. The
 * list's maximum height is set to six rows plus five dividers. The static factories build the
 * dialog, load the items and optional enabled flags, then attach the listener and window
 * animation. The adapter holds the dialog, so choosing an enabled item closes it.
 */
package cn.welsadex.course.common.widget.menu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.listview.MaxHeightListView;
import cn.welsadex.course.common.widget.menu.ItemClickListener;

/**
 * 选项菜单对话框 
 */
public class MenuDialog {

	private Dialog dialog;
	private View contentView;
	private MaxHeightListView listView;
	private DialogListAdapter adapter;

	public MenuDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.dialog_popupdialog, null);
		listView = (MaxHeightListView) contentView.findViewById(R.id.listview);
		// Six item heights plus five divider heights. For example, 48 px items and 1 px dividers
		// give 48 × 6 + 1 × 5 = 293 px.
		listView.setMaxHeight(context.getResources().getDimensionPixelSize(R.dimen.popupdialog_item_height) * 6
				+ context.getResources().getDimensionPixelSize(R.dimen.popupdialog_divider_height) * 5);

		dialog = new Dialog(context);
		dialog.setCanceledOnTouchOutside(true);
		// Android requires window features to be requested before content is set, so this call
		// must precede setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(contentView);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		// An empty ColorDrawable is transparent, replacing the default window background.
		window.setBackgroundDrawable(new ColorDrawable());
		window.setAttributes(lp);

		// The adapter receives the dialog so that it can dismiss it when an item is clicked.
		adapter = new DialogListAdapter(inflater, dialog);
		listView.setAdapter(adapter);
	}

	/**
	 * 创建菜单对话框
	 * @param context Context对象
	 * @param items 菜单项的值，不得为null
	 * @param enables 分别表示各项是否可用， 为null时所有项均为可用
	 * @param listener 菜单点击监听
	 * @param animresId 动画指定器
	 */
	public static MenuDialog createFromResources(Context context, int[] items, boolean[] enables,
			ItemClickListener listener, int animresId) {
		// Resolves each string resource id in order. A null items array throws here.
		String[] ss = new String[items.length];
		for (int i = 0; i < ss.length; i++) {
			ss[i] = context.getResources().getString(items[i]);
		}
		return create(context, ss, enables, listener, animresId);
	}

	/**
	 * 创建菜单对话框
	 * @param context Context对象
	 * @param items 菜单项的值，不得为null
	 * @param enables 分别表示各项是否可用， 为null时所有项均为可用
	 * @param listener 菜单点击监听
	 * @param animresId 动画指定器
	 */
	public static MenuDialog create(Context context, String[] items, boolean[] enables,
			ItemClickListener listener, int animresId) {
		MenuDialog dialog = new MenuDialog(context);
		// With null enables, setItems leaves every item enabled.
		if (enables != null) {
			// Extra entries in enables beyond the item count throw in setItemEnabled. Missing
			// entries leave those items enabled.
			dialog.setItemsAndChecked(items, enables);
		} else {
			dialog.setItems(items);
		}
		dialog.setItemClickListener(listener);
		dialog.setWindowAnimations2(animresId);
		return dialog;
	}

	public Dialog getDialog() {
		return dialog;
	}

	public void setWindowAnimations2(int animresId) {
		dialog.getWindow().setWindowAnimations(animresId);
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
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
		// setItems resets all flags, so the enables values must be applied after it.
		adapter.setItems(items);
		if (enables != null) {
			for (int i = 0; i < enables.length; i++) {
				adapter.setItemEnabled(i, enables[i]);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 关闭对话框
	 */
	public void dismiss() {
		// Checking isShowing makes repeated dismiss or show calls do nothing.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 显示对话框
	 */
	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
}
